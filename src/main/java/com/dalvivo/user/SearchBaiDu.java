/*
 * Runs a place-suggestion search screen built on the Baidu Maps SDK, limited to Beijing. onCreate
 * sets up the SDK, the result list and a text watcher, then sends a first query chosen from the
 * activity name saved under selectName. Typed text is checked against BLOCKED_KEYWORDS: blocked or
 * blank text shows a warning layout, and other text is searched after a 500 ms pause. Results
 * arrive on the suggestion listener and replace the adapter's rows. Tapping a row that has a point
 * saves its details to the MyAppPrefsbaidu preferences and opens FilterActivity.
 */
package com.dalvivo.user;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchBaiDu extends AppCompatActivity {

    /**
     * Created in onCreate and destroyed in onDestroy; every request and every result goes through
     * this one instance.
     */
    private SuggestionSearch mSuggestionSearch;
    private RecyclerView rvResults;
    private MyAdapter adapter;

    /**
     * Main-looper handler for the typing debounce. searchRunnable holds the one pending request so
     * that the next keystroke can cancel it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;


    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Privacy consent for both the map and location SDKs is given before initialize and before
        // any search object exists. The coordinate type is set to BD09LL, so returned points are
        // in that system.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        LocationClient.setAgreePrivacy(true);


        setContentView(R.layout.activity_search_bai_du);
        lainearlayout_forbid = findViewById(R.id.lainearlayout_forbid);




        sharedPreferences = getSharedPreferences("mltest", MODE_PRIVATE);


        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Tapping the back area starts HomeActivity with no transition animation; finish() is not
        // called here.
        iv_back_linearlayout = findViewById(R.id.iv_back_linearlayout);
        iv_back_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchBaiDu.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        // 初始化 RecyclerView
        rvResults = findViewById(R.id.rvResults);
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        rvResults.setAdapter(adapter);

        // 初始化搜索
        mSuggestionSearch = SuggestionSearch.newInstance();

        // Results come back asynchronously. A null result or null list is ignored and leaves the
        // current rows in place. Otherwise the update is moved to the UI thread, because the
        // adapter must be changed there.
        mSuggestionSearch.setOnGetSuggestionResultListener(res -> {
            if (res == null || res.getAllSuggestions() == null) return;
            List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions();
            runOnUiThread(() -> adapter.setData(list));
        });

        // A row without a point is refused with a toast; otherwise its fields are stored and the
        // filter screen is opened.
        adapter.setOnItemClickListener(info -> {
            String name = info.getKey();            info.getAddress();
            // A city or district suggestion has no point, so there is nothing to open.
            if (info.getPt() == null) {
                Toast.makeText(SearchBaiDu.this, "请选择具体地点", Toast.LENGTH_SHORT).show();
                return;
            }
            double lat = info.getPt().latitude;
            double lng = info.getPt().longitude;
            // 转成 int
            int meters = (int) Math.round(DistanceUtil.getDistance(
                    new LatLng(myLat, myLng),
                    new LatLng(lat, lng)
            ));

            // Coordinates are stored as strings built by concatenation; for example, 39.9 becomes
            // "39.9", so readers have to parse them back to numbers.
            try {
                SharedPreferences sharedPreferences1 = getSharedPreferences("MyAppPrefsbaidu", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences1.edit();

                editor.putString("key", info.getKey());
                editor.putString("city", info.getCity());
                editor.putString("district", info.getDistrict());
                editor.putString("latitude", info.getPt().latitude + "");
                Log.i("lllllll",info.getPt().latitude + "");
                editor.putString("longitude", info.getPt().longitude + "");
                editor.putString("uid", info.getUid());
                editor.putString("tag", info.getTag());
                editor.putString("AddressBJ", info.getAddress());

                // commit() writes synchronously, so the values are already stored when
                // FilterActivity is started just below.
                editor.commit();



                Intent intent = new Intent(SearchBaiDu.this, FilterActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            } catch (Exception e) {

            }




        });

        // 只给 EditText 加监听
        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blocked or blank text hides the list and shows the warning layout, and no
                // request is scheduled for it.
                if(canSearch(s.toString()) == false){
                    lainearlayout_forbid.setVisibility(View.VISIBLE);
                    rvResults.setVisibility(View.GONE);
                }else{
                    lainearlayout_forbid.setVisibility(View.GONE);
                    rvResults.setVisibility(View.VISIBLE);
                    // Debounce: each allowed keystroke cancels the pending request and schedules a
                    // new one 500 ms later. Typing "abc" quickly therefore sends a single request,
                    // for "abc" only.
                    if (searchRunnable != null) {
                        handler.removeCallbacks(searchRunnable);
                    }
                    // s.toString() is evaluated only when the runnable fires, so it reads s as it
                    // is at that moment, not at this keystroke.
                    searchRunnable = () -> requestSuggestion(s.toString());
                    handler.postDelayed(searchRunnable, 500);
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        // The initial query comes from the saved selectName. Each known name, compared after
        // trimming, maps to a set of search words, and a blank name falls back to the dining
        // words.
        SharedPreferences sharedPreferences_get = getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE);
        String selectName = sharedPreferences_get.getString("selectName", "");
        String query = "";
        if (selectName.trim().equals("")) {
            query = "餐饮 美食 小吃";
        }
        if (selectName.trim().equals("就餐搭子")) {
            query = "餐饮 美食 小吃";
        }
        if (selectName.trim().equals("网吧开黑")) {
            query = "网吧 游戏";
        }
        if (selectName.trim().equals("商场逛街")) {
            query = "商场 购物";
        }
        if (selectName.trim().equals("活动逛展")) {
            query = "展会";
        }
        if (selectName.trim().equals("唱歌搭子")) {
            query = "ktv 唱歌";
        }
        if (selectName.trim().equals("景区游玩")) {
            query = "景区 公园";
        }
        if (selectName.trim().equals("馆场运动")) {
            query = "球馆 球场";
        }
        if (selectName.trim().equals("读书学习")) {
            query = "读书馆 自习";
        }
        if (selectName.trim().equals("剧本密室")) {
            query = "剧本杀 密室";
        }
        if (selectName.trim().equals("咖啡喝茶")) {
            query = "咖啡 茶馆";
        }
        if (selectName.trim().equals("团建暖场")) {
            query = "活动";
        }
        if (selectName.trim().equals("剧院电影")) {
            query = "影院";
        }
        if (selectName.trim().equals("棋牌娱乐")) {
            query = "棋牌";
        }

        // An unrecognized non-blank name leaves query empty, so requestSuggestion returns without
        // searching. For example, " 网吧开黑 " trims to a known name and searches "网吧 游戏".
        requestSuggestion(query);

    }


    /**
     * Sends one suggestion request for keyword, restricted to 北京, and skips an empty keyword.
     * Results arrive through the listener set in onCreate, not as a return value.
     */
    private void requestSuggestion(String keyword) {
        if (keyword.isEmpty()) return;
        SuggestionSearchOption option = new SuggestionSearchOption()
                .keyword(keyword)
                .city("北京");
        mSuggestionSearch.requestSuggestion(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSuggestionSearch != null)
            mSuggestionSearch.destroy();
        // Removing every pending callback stops a debounced request from running after
        // mSuggestionSearch has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }




    /**
     * Adapter for suggestion rows. It keeps its own list, filled by setData, and reports taps
     * through a single OnItemClickListener.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.VH> {
        private List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
        interface OnItemClickListener { void onItemClick(SuggestionResult.SuggestionInfo info); }
        private OnItemClickListener listener;
        void setOnItemClickListener(OnItemClickListener l) { this.listener = l; }
        /**
         * Copies the given list into infos instead of keeping a reference, then redraws every row.
         * An empty list clears the rows, and a null list makes addAll throw.
         */
        void setData(List<SuggestionResult.SuggestionInfo> list) {
            infos.clear();
            infos.addAll(list);
            notifyDataSetChanged();
        }
        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result, parent, false);
            return new VH(v);
        }
        @SuppressLint("ResourceType")
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // A missing address, city or district is shown as empty text. For example, a null city
            // with district "朝阳区" displays " 朝阳区".
            SuggestionResult.SuggestionInfo info = infos.get(position);
            String address = info.getAddress();
            if (info.getAddress() == null || info.getAddress().isEmpty()) {
                address = "";
            }
            holder.tvAddress.setText(address);
            holder.tvName.setText(info.getKey());



            // A null city or district shows as nothing rather than "null".
            holder.tv_address_city.setText((info.getCity() == null ? "" : info.getCity()) +" "+(info.getDistrict() == null ? "" : info.getDistrict()));

            // The listener is set again on every bind, so a recycled row always reports the info
            // it currently shows. A tap does nothing when no listener is set.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(info);
            });
        }
        @Override public int getItemCount() {
            return infos.size();
        }

        /* ---------------- row ---------------- */
        static class VH extends RecyclerView.ViewHolder {
            /**
             * Views are looked up once per row here and reused on every later bind.
             */
            TextView tvName, tvAddress;
            TextView tv_address_city;
            ImageView ivIcon;
            VH(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvAddress = itemView.findViewById(R.id.tv_address);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tv_address_city = itemView.findViewById(R.id.tv_address_city);
            }

        }
    }



    static class LocationItem {
        String name;
        String address;
        LocationItem(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }




    /**
     * Fixed reference point for the distance computed when a row is tapped; nothing in this class
     * updates it.
     */
    private double myLat = 39.9042;
    private double myLng = 116.4074;

    /**
     * Terms checked by canSearch. A keyword containing any of them as a substring, anywhere, is
     * refused.
     */
    private static final Set<String> BLOCKED_KEYWORDS = new HashSet<>(Arrays.asList(
            // 居民住所关键词
            "酒店", "中南海", "公寓", "小区", "民宿", "旅馆", "旅店", "旅社",
            "家园", "嘉园", "佳园", "庄园", "馨园", "佳苑", "华苑", "嘉苑",
            "宾馆", "和苑", "欣园", "茂府", "雅园", "别墅", "公馆", "美苑",
            "东区", "中区", "南区", "北区", "西区", "南里", "北里", "东里",
            "西里", "中里",

            // 区号和条规关键词
            "一区", "二区", "三区", "四区", "五区", "六区", "七区", "八区",
            "九区", "B区", "A区","C区", "D区","E区","F区","G区","社区",

            //  里号关键词
            "一里", "二里", "三里", "四里", "五里", "六里", "七里", "八里",
            "九里", "首府",

            // 号院关键词
            "一号院", "二号院", "三号院", "四号院", "五号院","六号院", "七号院",
            "八号院","九号院",


            // 按摩会所等服务行业
            "按摩", "会所", "私人", "私密",

            // 色情相关
            "spa", "SPA", "男士", "理疗", "助教", "瑜伽", "轻体",

            // 其他常见排除关键词
            "针灸", "足浴", "足疗", "浴", "温泉", "养生",
            "汉庭", "如家", "7 天", "城市便捷", "格林豪泰",
            "全季", "丽枫", "维也纳", "宜尚", "桔子", "亚朵", "开元名都", "锦江"
    ));




    /**
     * Returns false for null, blank text, or text containing a blocked term. Both sides are
     * lower-cased, so "Spa" matches "spa". Terms also match inside longer text; for example, "浴"
     * blocks any keyword containing it.
     */
    public boolean canSearch(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        String lowerKeyword = keyword.toLowerCase();
        // The loop returns at the first match, so the HashSet's iteration order does not change
        // the result.
        for (String blocked : BLOCKED_KEYWORDS) {
            if (lowerKeyword.contains(blocked.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    private LinearLayout iv_back_linearlayout;
    private ImageView iv_back;

    private SharedPreferences sharedPreferences;

    private LinearLayout lainearlayout_forbid;



}
