/*
 * Lets the user pick a place by keyword. It sets up the Baidu map SDK, sends an initial suggestion
 * search based on a category stored in preferences, then searches again as the user types. Typed
 * text is first checked against a blocklist; allowed text is debounced by 500 ms and sent to
 * SuggestionSearch for a fixed city, whose asynchronous results fill the RecyclerView through
 * MyAdapter. Tapping a suggestion that has a coordinate writes its fields to the MyAppPrefsbaidu
 * preferences, returns its name in the result intent and closes the screen.
 */
package com.dalvivo.user.baiduapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalvivo.user.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchBaiDu_QueryDetailsNew extends AppCompatActivity {
    private RecyclerView rvResults;
    // 地点条目
    static class LocationItem {
        String name, address;

        LocationItem(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    // 2. 适配器
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.VH> {

        /**
         * The adapter's own copy of the current results; setData replaces it wholesale.
         */
        private List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();

        static class VH extends RecyclerView.ViewHolder {
            TextView tvName,tvAddress,tv_address_city;
            ImageView ivIcon;


            VH(View v) {
                super(v);
                tvName = v.findViewById(R.id.tv_name);
                tvAddress = v.findViewById(R.id.tv_address);
                ivIcon = v.findViewById(R.id.iv_icon);
                tv_address_city = v.findViewById(R.id.tv_address_city);

            }
        }

        /**
         * May be null, in which case row clicks do nothing.
         */
        private MyAdapter.OnItemClickListener listener;

        void setOnItemClickListener(MyAdapter.OnItemClickListener l) {
            listener = l;
        }

        interface OnItemClickListener {
            void onItemClick(SuggestionResult.SuggestionInfo info);
        }




        /**
         * Copies the given list, so later changes to the caller's list do not affect the rows; an
         * empty list clears the view.
         */
        void setData(List<SuggestionResult.SuggestionInfo> list) {
            infos.clear();
            infos.addAll(list);
            // A full refresh, since every result replaces the whole list.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, because RecyclerView adds the view
            // itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result, parent, false);
            return new MyAdapter.VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyAdapter.VH h, int pos) {
            SuggestionResult.SuggestionInfo info = infos.get(pos);

            // 空地址兜底
            String address = info.getAddress();
            if (address == null || address.isEmpty()) {
                address = "";
            }
            h.tvAddress.setText(address);
            // The suggestion key is shown as the place name.
            h.tvName.setText(info.getKey());
            // A null city or district shows as nothing rather than "null".
            h.tv_address_city.setText((info.getCity() == null ? "" : info.getCity())+" "+(info.getDistrict() == null ? "" : info.getDistrict()));
            //图标，百度也没提供，可自己后续做映射


            // 点击回调
            h.itemView.setOnClickListener(v -> {
                // The click handler is reset on every bind, so a recycled row reports the
                // suggestion it now shows.
                if (listener != null) listener.onItemClick(info);
            });
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }
    }

    private MyAdapter adapter;

    // 1. 百度搜索工具
    private SuggestionSearch mSuggestionSearch;
    // 2. 输入防抖
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last scheduled search, kept so the next keystroke can cancel it.
     */
    private Runnable searchRunnable;

    private LinearLayout lainearlayout_forbid, iv_back_linearlayout;
    private SharedPreferences sharedPreferences;
    // 示例：当前用户坐标
    private double myLat = 39.9042, myLng = 116.4074; // 天安门
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 设置隐私政策同意标志
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        // 初始化SDK
        SDKInitializer.initialize(getApplicationContext());
        // Privacy consent is recorded before initialize is called; BD09LL sets the coordinate
        // system the SDK uses for LatLng values.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        LocationClient.setAgreePrivacy(true);

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_search_bai_du_query_details_new);
        lainearlayout_forbid = findViewById(R.id.lainearlayout_forbid);

        //用SharedPreferences缓存数据
        sharedPreferences = getSharedPreferences("mltest", MODE_PRIVATE);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        iv_back_linearlayout = findViewById(R.id.iv_back_linearlayout);
        iv_back_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 关闭当前Activity
                // Passing 0 for both animations makes the screen close with no transition.
                overridePendingTransition(0, 0);
            }
        });



        // 3. 搜索输入框
        EditText etSearch = findViewById(R.id.etSearch);



        // 1. 列表
        rvResults = findViewById(R.id.rvResults);
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        rvResults.setAdapter(adapter);


        // 2. 百度 SuggestionSearch 初始化
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Results arrive asynchronously; a null result or list leaves the previous rows unchanged.
        mSuggestionSearch.setOnGetSuggestionResultListener(res -> {
            if (res == null || res.getAllSuggestions() == null) {
                // 可拿 res.getError() 做兜底提示
                return;
            }
            // ② 切到主线程再刷新 UI
            List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions();
            runOnUiThread(() -> {
                adapter.setData(list);
            });
        });

        // 列表点击跳转
        adapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SuggestionResult.SuggestionInfo info) {
                String name = info.getKey();
                String address = info.getAddress();
                // A city or district suggestion has no point, so there is nothing to pick.
                if (info.getPt() == null) {
                    Toast.makeText(SearchBaiDu_QueryDetailsNew.this, "请选择具体地点", Toast.LENGTH_SHORT).show();
                    return;
                }

                double bdLat = info.getPt().latitude;  // 百度纬度
                double bdLng = info.getPt().longitude; // 百度经度
                // （可选）距离用百度 SDK 算
                double dist = DistanceUtil.getDistance(new LatLng(myLat, myLng), new LatLng(bdLat, bdLng));
                long distMeter = Math.round(dist);    // 四舍五入到整米数
                // Any exception in this block is swallowed, leaving the screen open without a
                // result.
                try {
                    SharedPreferences prefs1 = getSharedPreferences("MyAppPrefsbaidu", MODE_PRIVATE);  // 与存入时同名
                    SharedPreferences.Editor editor1 = prefs1.edit();
                    // 2. 存入数据（键值对）
                    editor1.putString("key",info.getKey());
                    editor1.putString("city",info.getCity());
                    editor1.putString("district",info.getDistrict());
                    // Coordinates are stored as text by string concatenation, so 39.9042 becomes
                    // "39.9042", and readers must parse them back.
                    editor1.putString("latitude",""+info.getPt().latitude);
                    Log.i("lllllll",info.getPt().latitude+"");
                    editor1.putString("longitude",""+info.getPt().longitude);
                    // A null uid or tag passed to putString removes any earlier value under that
                    // key.
                    editor1.putString("uid",info.getUid());
                    editor1.putString("tag",info.getTag());
                    editor1.putString("AddressBJ",info.getAddress());

                    // 3. 提交保存（推荐使用 commit）
                    editor1.commit();  // 同步写入，返回 boolean 表示成功

                    // Only the place name goes back to the caller; the other fields travel through
                    // the preferences written above.
                    Intent intent = new Intent();
                    intent.putExtra("selected_address", info.getKey());
                    setResult(RESULT_OK, intent);

                    finish(); // 关闭当前页面
                } catch (Exception e) {
                }
            }
        });


        // 4. 输入框监听（防抖 500 ms）
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Blank or blocked text hides the list, shows the notice layout and sends no
                // request.
                if (!canSearch(s.toString())) {
                    lainearlayout_forbid.setVisibility(View.VISIBLE);
                    rvResults.setVisibility(View.GONE);
                }else {
                    lainearlayout_forbid.setVisibility(View.GONE);
                    rvResults.setVisibility(View.VISIBLE);
                    // Cancelling the pending search and rescheduling it means only text left
                    // unchanged for 500 ms is searched. For example, three characters typed 200 ms
                    // apart send one request, 500 ms after the last.
                    if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
                    // The text is converted to a string when the search runs, not when it is
                    // scheduled.
                    searchRunnable = () -> requestSuggestion(s.toString());
                    handler.postDelayed(searchRunnable, 500);
                }


            }
        });


        SharedPreferences prefs2 = getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE);  // 与存入时同名
        // A missing key reads as empty, which maps to the default dining terms below.
        String selectName = prefs2.getString("selectName", "");

        String searchTerm="";
        // These are independent ifs on distinct category names, so at most one sets the term. A
        // name that matches none leaves the term empty, and no initial search is sent.
        if (selectName.trim().equals("")){
            searchTerm="餐饮 美食 小吃";
        }
        if (selectName.trim().equals("就餐搭子")){
            searchTerm="餐饮 美食 小吃";
        }
        if (selectName.trim().equals("网吧开黑")){
            searchTerm="网吧 游戏";
        }
        if (selectName.trim().equals("商场逛街")){
            searchTerm="商场 购物";
        }
        if (selectName.trim().equals("活动逛展")){
            searchTerm="展会";
        }
        if (selectName.trim().equals("唱歌搭子")){
            searchTerm="ktv 唱歌";
        }
        if (selectName.trim().equals("景区游玩")){
            searchTerm="景区 公园";
        }
        if (selectName.trim().equals("馆场运动")){
            searchTerm="球馆 球场";
        }
        if (selectName.trim().equals("读书学习")){
            searchTerm="读书馆 自习";
        }
        if (selectName.trim().equals("剧本密室")){
            searchTerm="剧本杀 密室";
        }
        if (selectName.trim().equals("咖啡喝茶")){
            searchTerm="咖啡 茶馆";
        }
        if (selectName.trim().equals("团建暖场")){
            searchTerm="活动";
        }
        if (selectName.trim().equals("剧院电影")){
            searchTerm="影院";
        }
        if (selectName.trim().equals("棋牌娱乐")){
            searchTerm="棋牌";
        }

        // This first search bypasses both canSearch and the debounce.
        requestSuggestion(searchTerm);
    }


    /* ---------- 百度 Suggest 搜索 ---------- */
    private void requestSuggestion(String key) {
        // An empty keyword sends nothing, so the list stays as it was.
        if (key.isEmpty()) return;
        // Each request is limited to one fixed city, and the results come back to the listener set
        // in onCreate.
        SuggestionSearchOption option = new SuggestionSearchOption()
                .keyword(key)
                .city("北京");        // 可改成定位城市
        mSuggestionSearch.requestSuggestion(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending debounced searches are removed too, so none runs against the destroyed search
        // object.
        if (mSuggestionSearch != null) mSuggestionSearch.destroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Returns false for null or blank text, and false if any blocked entry occurs anywhere in the
     * text.
     */
    public boolean canSearch(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false; // 空字符串或 null 也禁止搜索
        }

        // Both sides are lowercased, making the match a case-insensitive substring test: "Spa中心"
        // becomes "spa中心" and hits "spa".
        String lowerKeyword = keyword.toLowerCase();

        // Stops at the first hit; a single-character entry blocks any text that contains that
        // character.
        for (String blocked : BLOCKED_KEYWORDS) {
            if (lowerKeyword.contains(blocked.toLowerCase())) {
                return false; // 命中黑名单，禁止搜索
            }
        }

        return true; // 安全，不包含黑名单关键词
    }

    /**
     * Static, so it is built once at class load, before any instance can call canSearch. Entries
     * that differ only in case, such as spa and SPA, match the same text.
     */
    private static final Set<String> BLOCKED_KEYWORDS = new HashSet<>(Arrays.asList(
            // 住宿类
            "酒店", "中南海",
            "公寓", "小区", "民宿", "旅馆", "旅店", "旅社",
            "家园", "嘉园", "佳园", "庄园", "馨园",
            "佳苑", "华苑", "嘉苑", "宾馆", "和苑", "欣园",
            "茂府", "雅园", "别墅", "公馆", "美苑", "东区",
            "中区", "南区", "北区", "西区", "南里", "北里",
            "东里", "西里", "中里", "一区", "二区", "三区",
            "四区", "五区", "六区", "七区", "八区", "九区",
            "B区", "A区", "C区", "D区", "E区", "F区", "G区", "社区",
            "一里", "二里", "三里", "四里", "五里", "六里",
            "七里", "八里", "九里", "首府", "一号院",
            "二号院", "三号院", "四号院", "五号院",
            "六号院", "七号院", "八号院", "九号院",

            // 按摩/养生类
            "按摩", "会所", "私人", "私密", "spa", "SPA",
            "男士", "理疗", "助教", "瑜伽", "轻体",
            "针灸", "足浴", "足疗", "浴", "温泉",
            "养生", "汉庭", "如家",

            // 其他特殊词
            "7 天", "城市便捷", "格林豪泰", "全季", "丽枫",
            "维也纳", "宜尚", "桔子", "亚朵", "开元名都", "锦江"
    ));


}
