/*
 * Builds a screen where the user picks companion criteria and places an order. A left ListView of
 * categories and a right ScrollView of option cards share one index, and each side follows the
 * other: tapping the left list scrolls the right pane, and scrolling the right pane moves the left
 * highlight. Every choice is stored in selectedMap under its category index, and the price and
 * duration choices also update fields that drive the price estimate. The time picker limits which
 * durations can be picked, so that a service ends by 22:30. Confirming turns the map into JSON,
 * posts it with OkHttp and, if a payment path comes back, opens a bottom dialog whose button
 * launches a WeChat mini program.
 */
package com.dalvivo.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.comm.DateTimeCheckUtil;
import com.dalvivo.user.comm.PriceSpanUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category index i means the same category in leftMenus, in each row of currentOptions, in
 * cardViews and in the selectedMap keys, so these must keep the same length and order. Index 7 is
 * the time card and index 8 is the duration card.
 */
public class FilterActivity extends AppCompatActivity {
	// 预估价格显示按钮
	private Button btnYugu;
	/**
	 * The map only shows the stored location. onCreate centres it once, and nothing else in this
	 * class moves it.
	 */
	private MapView mMapView;   // 地图
	private BaiduMap mBaiduMap;
	// ====================== 成员变量 & 常量 ======================
	private CheckBox cbMatchmaking;
	/**
	 * Set to true each time a matchmaking checkbox is built, and changed only by that checkbox's
	 * listener. It is sent twice in the order, as adjustFlag and as matchmakingEnabled.
	 */
	private boolean isMatchmakingEnabled = true;
	private ListView lvLeft;
	private LinearLayout llRightAll;
	private ScrollView scrollViewRight;
	private Button btnConfirm;
	//-----------------------------------------------------------------

	// 微信小程序AppID和原始ID
	private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信AppID
	/**
	 * Used with the launch request as its userName when the pay button opens the mini program.
	 */
	private static final String MINI_PROGRAM_ORIGIN_ID = "YOUR_MINI_PROGRAM_ORIGIN_ID"; // 小程序原始ID
	/**
	 * Created and registered in onCreate. The pay button creates it again only if it is null at
	 * that point.
	 */
	IWXAPI api;
	// ====================== 核心配置：左键 + 分类数据 ======================
	private final String[] leftMenus = {"性别", "年龄", "身高", "体重", "特长", "同行", "价格","时间", "时长"};
	/**
	 * Has one row per left menu entry. The time row is empty because createTimeCard builds pickers
	 * instead of tags. Price rows use an "a-b" form, which updatePriceSelection splits. Duration
	 * rows use "N小时", which becomes a number by removing 小时.
	 */
	private final String[][] maleOptions = {
			{"男", "女"},
			{"18-23", "23-27", "27-30"},
			{"170-178", "178-185", "185以上"},
			{"50-60", "60-70", "70-80", "80以上"},
			{"黑皮体育", "文艺特长", "唱歌好听", "干练开朗", "幽默风趣", "冷峻气质", "细腻沉稳", "游戏高手", "资深学霸"},
			{"1人", "2人", "3人", "4人", "5人", "6人"},
			{"100-150", "150-200", "200-250", "250-300"},
			new String[0], // 时间：占位，不渲染内容
			{"2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "13小时", "14小时", "15小时", "16小时"}
	};
	/**
	 * Has the same layout as maleOptions but different values. Its duration row skips 11, 13 and
	 * 15 hours, so switching tables rebuilds every card from scratch and does not try to map old
	 * choices onto the new ones.
	 */
	private final String[][] femaleOptions = {
			{"男", "女"},
			{"18-25", "25-30", "30-35"},
			{"150-160", "160-168", "168-175", "175以上"},
			{"40-50", "50-60", "60-70", "70以上"},
			{"爱运动", "二次元", "旅游达人", "资深吃货", "唱歌好听", "活泼社牛", "高冷气质", "话痨逗比", "游戏贼6", "甜美可爱", "会穿搭", "学霸"},
			{"1人", "2人", "3人", "4人", "5人", "6人"},
			{"100-150", "150-200", "200-250", "250-300"},
			new String[0], // 时间：占位，不渲染内容
			{"2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "12小时", "14小时", "16小时"}
	};
	// 动态指向当前使用的选项数据（关键！）
	private String[][] currentOptions = femaleOptions;
	// 变量：保存最终支付金额（字符串形式）
	String estimatedPriceText = "";
	// 已选中的选项：左键 -> 右键选中值
	private final Map<Integer, String> selectedMap = new HashMap<>();
	// 右侧每个模块的 View，用于左侧点击滚动跳转
	private final View[] cardViews = new View[leftMenus.length];

	// ====================== 时间选择器数据（基准列表） ======================
	private String[] dateList;
	/**
	 * The field initializer calls an instance method before the constructor body runs. This works
	 * because generateHourList reads no fields.
	 */
	private final String[] hourList = generateHourList();
	/**
	 * Minute index times ten gives the minute, so index 2 is "20". The minute picker shows these
	 * values by index.
	 */
	private final String[] minuteList = {"00", "10", "20", "30", "40", "50"};
	/**
	 * Equals 5. The minute picker's maximum and the rounding in onCreate both use this as the top
	 * index.
	 */
	private final int MINUTE_MAX_INDEX = minuteList.length - 1;
	/**
	 * Replaced with a fresh instance in onCreate, so the time set at construction is never read.
	 */
	private Calendar currentCal = Calendar.getInstance();
	// 当前时间基准（动态，不写死）
	private int currentHour;
	/**
	 * Holds the current minute rounded up to the next ten-minute step, computed in onCreate.
	 */
	private int currentMinuteIndex;
	private int currentMinuteValue = 0;
	// 经纬度
	private double latitude = 0;
	/**
	 * Starts at 0 and is replaced in onCreate from the saved preferences before the map and the
	 * order read it.
	 */
	private double longitude = 0;
	/**
	 * Read from the location preferences under "key", with "北京" as the fallback. It is sent as the
	 * order address and shown in the confirm dialog.
	 */
	String address ="";

	// ====================== 服务规则常量 ======================
	private static final int SERVICE_END_HOUR = 22;  // 22点结束
	/**
	 * Together with SERVICE_END_HOUR this gives a 22:30 cut-off. Both duration helpers subtract
	 * the duration from it to find the latest allowed start.
	 */
	private static final int SERVICE_END_MINUTE = 30; // 22:30结束

	// ====================== 选择时长 选择价格 ======================
	private int selectedDurationHours = 0;  // 选中的时长（小时）
	/**
	 * A value of 0 means no price is chosen yet. updateConfirmButtonText treats any value of 0 or
	 * less in these three fields as "show 0.00".
	 */
	private int selectedPriceStart = 0;     // 当前价位区间最小值
	private int selectedPriceEnd = 0;       // 当前价位区间最大值
	// 订单预估价格
	private int estimatedPrice = 0;



	// ====================== 生命周期 ======================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps here matters: SDK setup comes before inflation, map and data setup
		// come before the cards, the gender default comes before loadAllCards, and cardViews is
		// filled before the listeners that read it.
		super.onCreate(savedInstanceState);
		// ====================== 地图初始化 ======================
		// 隐私合规
		SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
		// 百度地图 SDK 初始化
		SDKInitializer.initialize(getApplicationContext());
		// Inflated after the map SDK setup calls, because the layout contains the map view.
		setContentView(R.layout.activity_filter);

		Window window = getWindow();
		// Lays content out behind the status and navigation bars and hides the navigation bar.
		// With sticky immersive mode, a swipe shows the bars only for a short time.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// setStatusBarColor needs API 21, so older devices keep the theme colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		// 地图初始化
		mMapView = findViewById(R.id.bmapView_filter);
		// Turns on the location layer and hides the zoom and scale controls, so the map acts as a
		// plain backdrop.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		// 解析内存中 经纬度
		SharedPreferences prefbaidu = getSharedPreferences("MyAppPrefsbaidu", MODE_PRIVATE);
		// The coordinates are saved as strings, so parseDouble runs on whatever was stored. The
		// fallback strings are used only when a key is missing.
		latitude = Double.parseDouble(prefbaidu.getString("latitude", "39.904989"));
		longitude = Double.parseDouble(prefbaidu.getString("longitude", "116.405285"));
		address = prefbaidu.getString("key", "北京");
		// 拼接日志字符串
		String logInfo = prefbaidu.getString("key", "") + ","
				+ prefbaidu.getString("city", "") + ","
				+ prefbaidu.getString("district", "") + ","
				+ prefbaidu.getString("district", "info") + ","
				+ prefbaidu.getString("uid", "") + ","
				+ prefbaidu.getString("tag", "");
		// The "district" key is read twice with different fallbacks, so the log shows the same
		// value twice whenever it is stored.
		Log.i("地址测试1", logInfo);


		// 移动地图到保存的经纬度
		MapStatusUpdate update_filter = MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder()
						.target(new LatLng(latitude, longitude))
						.zoom(14)
						.build()
		);
		// Moves the map straight to the saved point at zoom 14, with no animation.
		mBaiduMap.setMapStatus(update_filter);

		// 向微信注册应用
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// Registers the app with WeChat so later launch requests can go through.
		api.registerApp(APP_ID);

		// ====================== 初始化当前系统时间 ======================
		currentCal = Calendar.getInstance();
		// Example: at 14:37 the minute is 37, and 37 / 10 gives index 3.
		currentHour = currentCal.get(Calendar.HOUR_OF_DAY); //	24小时制
		currentMinuteValue = currentCal.get(Calendar.MINUTE); //	获取当前分钟
		currentMinuteIndex = currentMinuteValue / 10; // 10分钟一档

		// 处理边界：分钟向上取整到下一档，超出时进位到下一小时，23点后回到0点
		if (currentMinuteValue % 10 > 0) currentMinuteIndex++;
		// Continuing the example, 37 % 10 = 7 rounds index 3 up to 4 ("40"). At 14:55 the index
		// becomes 6, which is past 5, so it wraps to 0 and the hour moves to 15. At 23:51 the hour
		// wraps to 0.
		if (currentMinuteIndex > MINUTE_MAX_INDEX) {
			currentMinuteIndex = 0;
			currentHour++;
			if (currentHour > 23) currentHour = 0;
		}

		// 打印当前时间
		Log.i("FilterActivity", "当前时间: " + currentHour + ":" + currentMinuteValue
				+ ", 分钟索引: " + currentMinuteIndex + " (" + minuteList[currentMinuteIndex] + ")");

		// 初始化视图
		lvLeft = findViewById(R.id.lv_left);
		// The right-hand views from the layout. loadAllCards fills llRightAll, and the scroll
		// listeners use scrollViewRight.
		llRightAll = findViewById(R.id.ll_right_all);
		scrollViewRight = findViewById(R.id.scroll_view_right);
		btnConfirm = findViewById(R.id.btn_confirm);
		btnYugu = findViewById(R.id.buttongyugu);

		// 调配选择
		cbMatchmaking = findViewById(R.id.cb_matchmaking);
		// The layout may not contain this checkbox. Either way, loadAllCards then points the field
		// at the checkbox it builds, and from then on only that one changes isMatchmakingEnabled.
		if (cbMatchmaking != null) {
			cbMatchmaking.setChecked(true);
			isMatchmakingEnabled = true;
			cbMatchmaking.setOnCheckedChangeListener((buttonView, isChecked) -> {
				isMatchmakingEnabled = isChecked;

			});
		}
		// ========== 初始化时更新按钮显示文字 ==========
		updateConfirmButtonText();

		// ====================== 左键：单选 ======================
		lvLeft.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Styles each row by comparing its position with the checked position, so any change to
		// the checked item needs notifyDataSetChanged before the rows show it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_left_menu, leftMenus) {
			@Override
			public View getView(int pos, View view, ViewGroup parent) {
				TextView tv = (TextView) super.getView(pos, view, parent);
				boolean isChecked = lvLeft.getCheckedItemPosition() == pos;

				if (isChecked) {
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.WHITE);
					// The corner radii come as x,y pairs in the order top-left, top-right,
					// bottom-right, bottom-left. Only the right corners are rounded, so the
					// selected tab joins the white card area.
					gd.setCornerRadii(new float[]{0, 0, 16, 16, 16, 16, 0, 0});
					tv.setBackground(gd);
					tv.setTextColor(Color.parseColor("#000000"));
					tv.setTypeface(null, android.graphics.Typeface.BOLD);
				} else {
					tv.setBackgroundColor(Color.TRANSPARENT);
					tv.setTextColor(Color.parseColor("#000000"));
					tv.setTypeface(null, android.graphics.Typeface.NORMAL);
				}
				tv.setSelected(isChecked);
				return tv;
			}
		};
		// Checks the first category and puts "女" under key 0 before any card is built. This
		// matches the default femaleOptions table, and createNormalCard then restores that choice
		// instead of adding its own default.
		lvLeft.setAdapter(adapter);
		lvLeft.setItemChecked(0, true);
		adapter.notifyDataSetChanged();
		selectedMap.put(0, "女");
		// ====================== 关键：先加载所有卡片，再创建滚动监听 ======================
		loadAllCards();
		// ====================== 左键点击：滚动到对应模块 ======================
		lvLeft.setOnItemClickListener((parent, view, pos, id) -> {
			// Checks the row and redraws it, then scrolls to the card's top offset inside its
			// container. The null check covers taps made before the cards exist.
			lvLeft.setItemChecked(pos, true);
			((ArrayAdapter) lvLeft.getAdapter()).notifyDataSetChanged();
			if (cardViews[pos] != null) {
				scrollViewRight.smoothScrollTo(0, cardViews[pos].getTop());
			}
		});

		// ====================== 右侧滚动：实时切换左键 ======================
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// OnScrollChangeListener for a view needs API 23. On older devices the left list does
			// not follow the right pane.
			scrollViewRight.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldX, int oldY) {
					// Ignores scroll steps smaller than 5 px, so tiny movements do not re-run the
					// card search.
					if (Math.abs(scrollY - oldY) < 5) return;
					updateLeftMenuByScroll(scrollY);
				}
			});
		}

		// ====================== 确认按钮 ======================
		btnConfirm.setOnClickListener(v -> {
			// ========== 1. 校验筛选完整性 ==========
			if (selectedMap.size() < leftMenus.length) {
				// All nine keys must be present. The normal cards add their defaults when built,
				// but key 7 appears only once the user moves a time wheel, and a gender switch
				// removes it again.
				Toast.makeText(FilterActivity.this, "请选择全部条件", Toast.LENGTH_SHORT).show();
				return;
			}


			// ========== 2. 提取筛选参数 ==========
			String gender = selectedMap.get(0);          // 性别：男/女
			// Each value is the tag text exactly as shown in the cards, or the composed time
			// string for key 7.
			String age = selectedMap.get(1);             // 年龄：18-23
			String height = selectedMap.get(2);          // 身高：170-178
			String weight = selectedMap.get(3);          // 体重：50-60
			String feature = selectedMap.get(4);         // 特长：黑皮体育
			String partner = selectedMap.get(5);         // 同行：1人 / 2人
			String price = selectedMap.get(6);           // 价格：100-150
			String time = selectedMap.get(7);            // 时间：05月14日 周四 15:20
			String duration = selectedMap.get(8);        // 时长：2小时

			// 调用时间校验（结果未使用）
			DateTimeCheckUtil.isValidDateTime(convertTime(time));
			// 开始时间已过则不下单（同一格式的时间串按字符串比较即按时间先后）
			if (convertTime(time).compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())) < 0) {
				Toast.makeText(FilterActivity.this, "开始时间已过，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}

			// ========== 3. 数值转换 ==========
			int ageStart, ageEnd;
			// Example: "18-23" gives 18 and 23. A value without a dash is parsed as one number and
			// used for both ends.
			if (age.contains("-")) {
				String[] ageSplit = age.split("-");
				ageStart = Integer.parseInt(ageSplit[0]);
				ageEnd = Integer.parseInt(ageSplit[1].replace("以上", ""));
			} else {
				int singleAge = Integer.parseInt(age.replace("以上", ""));
				ageStart = singleAge;
				ageEnd = singleAge;
			}


// 拆分身高范围 → heightStart / heightEnd
			int heightStart, heightEnd;
			// Example: "185以上" has no dash, so 以上 is removed and both heightStart and heightEnd
			// become 185.
			if (height.contains("-")) {
				// 还在用横杠的情况
				String[] heightSplit = height.split("-");
				heightStart = Integer.parseInt(heightSplit[0]);
				heightEnd = Integer.parseInt(heightSplit[1].replace("以上", ""));
			} else {
				// 纯数字兜底
				int singleHeight = Integer.parseInt(height.replace("以上", ""));
				heightStart = singleHeight;
				heightEnd = singleHeight;
			}


// 拆分体重范围 → weightStart / weightEnd
			int weightStart, weightEnd;
			// Example: "80以上" gives 80 for both ends, and "60-70" gives 60 and 70.
			if (weight.contains("-")) {
				// 还在用横杠的情况
				String[] weightSplit = weight.split("-");
				weightStart = Integer.parseInt(weightSplit[0]);
				weightEnd = Integer.parseInt(weightSplit[1].replace("以上", ""));
			} else {
				// 纯数字兜底
				int singleWeight = Integer.parseInt(weight.replace("以上", ""));
				weightStart = singleWeight;
				weightEnd = singleWeight;
			}

// 价格范围 100-150 → priceStart / priceEnd
			int priceStart, priceEnd;
			// Example: "150-200" gives priceStart 150 and priceEnd 200. These are per-hour values,
			// as the estimate multiplies them by hours.
			if (price.contains("-")) {
				// 还在用横杠的情况
				String[] priceSplit = price.split("-");
				priceStart = Integer.parseInt(priceSplit[0]);
				priceEnd = Integer.parseInt(priceSplit[1].replace("以上", ""));
			} else {
				// 纯数字兜底
				int singlePrice = Integer.parseInt(price.replace("以上", ""));
				priceStart = singlePrice;
				priceEnd = singlePrice;
			}


			// Any value other than "男" is coded as 2.
			int sex = gender.equals("男") ? 1 : 2;
			int userNumber = Integer.parseInt(partner.replace("人", "")); // 转换“2人”→2
			int serviceDuration = Integer.parseInt(duration.replace("小时", "")); // 转换“2小时”→2

			// 按区间中值计算折扣价（结果未使用）
			Math.round(calculateDiscountedPrice(serviceDuration, (priceStart + priceEnd) / 2.0));

			// ========== 4. 组装提交参数：筛选条件 + 经纬度 ==========
			JSONObject jobj = new JSONObject();
			// The try covers the JSONObject puts, which declare JSONException. The network call
			// itself only reports back through the callback.
			try {
				// 1. 本地存储取userId、token
				SharedPreferences sharedPreferences = getSharedPreferences("mltest", Context.MODE_PRIVATE);
				// Reads the user id and token saved under the "mltest" preferences. The token goes
				// into the Authorization header as it is.
				String userId = sharedPreferences.getString("id", "id");
				String token = sharedPreferences.getString("token", "token");

				// A fixed value that is sent unchanged as payType.
				int payType = 5;

				// ========== 筛选条件 ==========
				jobj.put("payType", payType);
				// The stored id string is turned into a number here, so the JSON holds it as a
				// number.
				jobj.put("userId", Integer.parseInt(userId));
				jobj.put("sex", sex);
				jobj.put("ageStart", ageStart);
				jobj.put("ageEnd", ageEnd);
				jobj.put("heightStart", heightStart);
				jobj.put("heightEnd", heightEnd);
				jobj.put("weightStart", weightStart);
				jobj.put("weightEnd", weightEnd);
				jobj.put("userNumber", userNumber);

				// playWithPriceList
				JSONArray playWithPriceList = new JSONArray();
				// The price range goes into a one-item list with a fixed tagId of 1 and fixed name
				// "陪玩价格".
				JSONObject priceObj = new JSONObject();
				priceObj.put("tagId", 1);
				priceObj.put("name", "陪玩价格");
				priceObj.put("start", priceStart);
				priceObj.put("end", priceEnd);
				playWithPriceList.put(priceObj);
				jobj.put("playWithPriceList", playWithPriceList);

				// playWithInterestList
				JSONArray playWithInterestList = new JSONArray();
				// The chosen specialty goes in by its display text, also with a fixed tagId of 1.
				JSONObject interestObj = new JSONObject();
				interestObj.put("tagId", 1);
				interestObj.put("name", feature);
				playWithInterestList.put(interestObj);
				jobj.put("playWithInterestList", playWithInterestList);

				// 服务项目
				SharedPreferences preferencesselsctID = getSharedPreferences("MyAppPrefsproject", Context.MODE_PRIVATE);
				// The service project is read from the "MyAppPrefsproject" preferences, which
				// store the id as a string. "1" is used when no id is stored.
				int projectId = Integer.parseInt(preferencesselsctID.getString("selectID", "1"));
				String selectName = preferencesselsctID.getString("selectName", "");
				jobj.put("projectId", projectId);
				jobj.put("projectName", selectName);



				// Sends the address and coordinates loaded in onCreate, not the current map
				// centre.
				jobj.put("address", address);
				jobj.put("longitudeX", longitude);
				jobj.put("latitudeY", latitude);


				// Example: "05月14日 周四 15:20" becomes the current year followed by "-05-14 15:20".
				jobj.put("serviceStartTime", convertTime(time));
				jobj.put("serviceDuration", serviceDuration);

				// orderPrice is the upper end of the per-hour range, not the discounted total
				// shown on the estimate button.
				jobj.put("orderPrice", priceEnd);
				jobj.put("cityCode", "110000");
				// 调配状态：1-是，0-否
				jobj.put("adjustFlag", isMatchmakingEnabled ? 1 : 0); // adjustFlag表示是否接受调配（1-是，0-否）
				// Both flags take their value from the same checkbox field.
				jobj.put("matchmakingEnabled", isMatchmakingEnabled ? 1 : 0); // matchmakingEnabled表示是否组队（1-是，0-否）

				// 打印最终提交的JSON数据，方便调试
				Log.i("FilterActivity", "最终提交JSON：\n" + jobj.toString(2));

				// ========== 5. 请求接口 ==========
				MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
				// A new client is created for each tap, and the request runs asynchronously.
				OkHttpClient client = new OkHttpClient();

				// Uses the create(MediaType, String) overload, which puts the media type before
				// the content.
				RequestBody body = RequestBody.create(mediaType, jobj.toString());
				// The token is sent as it is in Authorization, along with a fixed platform header.
				Request request = new Request.Builder()
						.url(HttpUtil_Common.getBaseUrl() + "/user/placeAnOrder/buy")
						.post(body)
						.addHeader("Accept", "*/*")
						.addHeader("Authorization", token)
						.addHeader("platform", "android")
						.addHeader("Content-Type", "application/json")
						.build();

				// OkHttp calls back on a background thread, so every UI action below goes through
				// runOnUiThread.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						FilterActivity.this.runOnUiThread(() -> Toast.makeText(FilterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read here, before switching to the UI thread, because a
						// response body can be consumed only once.
						String result = response.body().string();
						FilterActivity.this.runOnUiThread(() -> {

							// Only successful HTTP responses reach the parsing below. Other status
							// codes end with no UI change.
							if (response.isSuccessful()) {
								Log.i("上传结果", result);

								// 将result字符串转换为JSONObject对象
								try {
									// The field read under "data" is turned into a string with
									// getString. A JSON null comes back as the text "null", and a
									// nested object comes back as JSON text that is parsed again
									// below.
									JSONObject jsonObject = new JSONObject(result);

									// 提取data字段（返回的是一个JSON字符串）
									String dataString = jsonObject.getString("data");
									// 判断data是否为null（字符串形式的null）
									if (!dataString.equals("null")) {

										// 创建一个新的JSONObject对象，用于解析data字段
										JSONObject innerData = new JSONObject(dataString);

										// Saves the payment path under "pathpay" in the "filter"
										// preferences. commit writes it synchronously, before the
										// dialog appears.
										String path = innerData.getString("path");
										SharedPreferences sharedPreferences = getSharedPreferences("filter", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("pathpay",path);
										editor.commit();

										// Uses the transparent window background so the dialog
										// layout's own shape shows.
										Dialog dialog=new Dialog(FilterActivity.this, R.style.Theme_AppCompat_Dialog);
										dialog.setContentView(R.layout.dialog_order_confirm);
										dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
										dialog.setCancelable(true);  // 可取消
										// 关键：设置对话框大小（根据需求调整）
										Window windowdialog = dialog.getWindow();
										// Width fills the screen and height is 75% of the display,
										// with the dialog anchored to the bottom. For example, a
										// 2400 px tall screen gives a 1800 px dialog.
										WindowManager.LayoutParams params = windowdialog.getAttributes();
										params.width = WindowManager.LayoutParams.MATCH_PARENT;  // 宽度：全屏
										// The cast to int drops any fraction of a pixel.
										params.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.75f);  // 高度：屏幕3/4
										params.gravity = Gravity.BOTTOM;  // 从底部弹出
										windowdialog.setAttributes(params);

										// The labels below use the values captured when the button
										// was tapped, so they match the request that was sent.
										dialog.show();
										TextView tvService = dialog.findViewById(R.id.tv_service);
										tvService.setText(selectName);
										// 服务地址
										TextView tvAddress = dialog.findViewById(R.id.tv_address);
										tvAddress.setText(address);
										// 性别
										TextView tvGender = dialog.findViewById(R.id.tv_gender);
										tvGender.setText(gender);
										// 年龄
										TextView tvAge = dialog.findViewById(R.id.tv_age);
										tvAge.setText(age);
										// 身高
										TextView tvHeight = dialog.findViewById(R.id.tv_height);
										tvHeight.setText(height + "CM");
										// 体重
										TextView tvWeight = dialog.findViewById(R.id.tv_weight);
										tvWeight.setText(weight + "KG");
										// 特长
										TextView tvFeature = dialog.findViewById(R.id.tv_feature);
										tvFeature.setText(feature);
										// 同行人数
										TextView tvPeople = dialog.findViewById(R.id.tv_people);
										tvPeople.setText(partner);
										// 价格区间
										TextView tvPriceRange = dialog.findViewById(R.id.tv_price_range);
										tvPriceRange.setText(price);
										// 服务时长
										TextView tvDuration = dialog.findViewById(R.id.tv_duration);
										tvDuration.setText(duration);
										// 订单金额
										TextView tvOrderAmount = dialog.findViewById(R.id.tv_order_amount);
										tvOrderAmount.setText("¥" +estimatedPriceText);
										//金额总计
										TextView tvprice = dialog.findViewById(R.id.tv_price);
										tvprice.setText("¥" +estimatedPriceText);

										// 去支付按钮
										Button btnPay = dialog.findViewById(R.id.btn_pay);
										// The path captured from this response is the only link
										// between the order and the payment screen.
										btnPay.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// 跳转微信小程序支付
												try {
													// Runs as a fallback in case the field is null;
													// normally onCreate has already set it.
													if (api == null) {
														api = WXAPIFactory.createWXAPI(FilterActivity.this, APP_ID, true);
														api.registerApp(APP_ID);
													}

													// Builds the launch request from the mini program
													// id, the returned path and the release program
													// type.
													WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
													req.userName = MINI_PROGRAM_ORIGIN_ID;
													req.path = path; // 后台返回的path
													req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

													// The boolean from sendReq decides which toast
													// appears. Nothing in this class waits for the mini
													// program to finish.
													boolean isOpen = api.sendReq(req);
													if (isOpen) {
														Toast.makeText(FilterActivity.this, "正在跳转到微信支付...", Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(FilterActivity.this, "微信跳转失败", Toast.LENGTH_SHORT).show();
													}
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(FilterActivity.this, "跳转异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
												}
											}
										});
									} else {
										// data为空时提示后台返回的消息
										String msg = jsonObject.getString("msg");
										// When data is null, the server's msg text is shown in a
										// long toast.
										Toast.makeText(FilterActivity.this, msg, Toast.LENGTH_LONG).show();
									}


								} catch (Exception e) {
									// Parse errors and missing fields are only printed, so the
									// user sees no message.
									e.printStackTrace(); // 处理异常，如无法解析JSON等
								}

							}
						});
					}
				});
			} catch (JSONException | NumberFormatException e) {
				// JSON组装报错直接输出错误，避免崩溃
				Log.e("FilterActivity", "JSON组装异常: " + e.getMessage());
				// Any JSONException from building the body, or a stored id that is not a number
				// (no one logged in), stops the submit here, before a request is made.
				e.printStackTrace();
			}
		});

	}

	// ====================== 检查指定时长是否可用 ======================
	private boolean isDurationAvailable(int hours, int selHour, int selMinute) {
		// Finds the latest allowed start by taking the duration away from 22:30 today, then
		// compares the hour first and the minute second. Example: 5 hours gives 17:30, so 17:30
		// passes while 17:40 and 18:00 fail. Only the time of day is compared, so the chosen date
		// has no effect.
		Calendar calLastTime = Calendar.getInstance();
		calLastTime.set(Calendar.HOUR_OF_DAY, SERVICE_END_HOUR);
		calLastTime.set(Calendar.MINUTE, SERVICE_END_MINUTE);
		calLastTime.set(Calendar.SECOND, 0);
		// 减去时长
		calLastTime.add(Calendar.HOUR_OF_DAY, -hours);

		// For the durations offered, from 2 to 16 hours, the result stays between 06:30 and 20:30
		// on the same day.
		int lastHour = calLastTime.get(Calendar.HOUR_OF_DAY);
		int lastMinute = calLastTime.get(Calendar.MINUTE);

		// 判断：选中时间是否晚于最晚开始时间
		if (selHour > lastHour) {
			return false;
		} else if (selHour == lastHour) {
			return selMinute <= lastMinute;
		}
		return true;
	}

	// ====================== 获取不可用时长的提示信息 ======================
	private String getDurationUnavailableTip(int hours) {
		// Uses the same calculation as isDurationAvailable, so the tip always matches the
		// greyed-out rule. Example: 5 hours gives "5小时最晚17:30开始".
		Calendar calLastTime = Calendar.getInstance();
		calLastTime.set(Calendar.HOUR_OF_DAY, SERVICE_END_HOUR);
		calLastTime.set(Calendar.MINUTE, SERVICE_END_MINUTE);
		calLastTime.set(Calendar.SECOND, 0);
		// 减去时长
		calLastTime.add(Calendar.HOUR_OF_DAY, -hours);

		int lastHour = calLastTime.get(Calendar.HOUR_OF_DAY);
		int lastMinute = calLastTime.get(Calendar.MINUTE);
		return String.format("%d小时最晚%02d:%02d开始", hours, lastHour, lastMinute);
	}

	// ====================== 检查当前选中的时间是否可用（用于初始化和更新） ======================
	/**
	 * 获取当前选中的时间
	 */
	private int[] parseSelectedTime() {
		// Returns null until the time wheels have been moved at least once. Callers take null to
		// mean every duration can be picked.
		if (!selectedMap.containsKey(7)) {
			return null;
		}
		String selectedTime = selectedMap.get(7);
		if (selectedTime == null || selectedTime.isEmpty()) {
			return null;
		}

		// Expects the "MM月dd日 周X HH:mm" string built by saveTime. The last space-separated part
		// holds the hour and minute.
		try {
			// 格式示例：05月14日 周四 15:20
			String[] timeParts = selectedTime.split(" ");
			// If the text has no colon, hourMin[1] goes out of bounds, and the catch below turns
			// that into null.
			String[] hourMin = timeParts[timeParts.length - 1].split(":");
			int selHour = Integer.parseInt(hourMin[0]);
			int selMinute = Integer.parseInt(hourMin[1]);
			return new int[]{selHour, selMinute};
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	// ====================== 核心函数：时间格式转换 开始 ======================
	/**
	 * 把 "MM月dd日 周X HH:mm" → "MM-dd HH:mm"，自动补当前年份（已过一天以上的日期属明年）
	 * 输入：05月14日 周四 15:00
	 * 输出：当前年份-05-14 15:00
	 */
	public static String convertTime(String input) {
		// Removes every character except digits, colons, 月 and 日. Then 月 becomes "-" and 日 becomes
		// a space, and the current year is added in front. Parsing and formatting again pads the
		// fields to the yyyy-MM-dd HH:mm form. Any failure, including null input, is printed and
		// gives "".
		try {
			// 1. 只保留数字、冒号和“月”“日”（去掉星期和空格）
			String dateTimePart = input.replaceAll("[^0-9:月日]", "");

			// 2. 替换成 MM-dd HH:mm 格式
			String mmddHHmm = dateTimePart.replace("月", "-").replace("日", " ");

			// 3. 获取当前年份
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);

			// 4. 拼上年份
			String fullDateTime = currentYear + "-" + mmddHHmm;

			// 5. 按 yyyy-MM-dd HH:mm 格式返回
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
			// failing.
			Date date = out.parse(fullDateTime);

			// The date wheel's seven days can run past 31 December, so a date more than a day
			// behind now belongs to the next year; otherwise the parsed instant is kept as it is.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			if (date.getTime() < System.currentTimeMillis() - 24L * 60 * 60 * 1000) cal.add(Calendar.YEAR, 1);

			// Uses the same pattern for output as for parsing, so a valid input comes back in a
			// standard form.
			return out.format(cal.getTime());

		} catch (Exception e) {
			e.printStackTrace();
			// An empty result is what gets passed on to DateTimeCheckUtil and to serviceStartTime.
			return "";
		}
	}

	// ====================== 性别切换：自动更新左右两侧 ======================
	private void switchGenderOptions(String gender) {
		// 1. 切换数据源
		boolean isMale = "男".equals(gender);
		// Compares the arrays by reference, so tapping the gender that is already active changes
		// nothing and keeps every other choice.
		String[][] newOptions = isMale ? maleOptions : femaleOptions;
		// The early return also skips the map reset below, so tapping the same gender again does
		// not lose any choices.
		if (currentOptions == newOptions) return;
		currentOptions = newOptions;

		// ========== 清空所有选中状态，防止数据错乱 ==========
		String tempGender = selectedMap.get(0);
		// The click handler has already stored the new gender under key 0, so this keeps the new
		// value and removes the rest, including the time under key 7.
		selectedMap.clear();
		selectedMap.put(0, tempGender); // 重新保存性别
		// 重置所有选中变量
		selectedDurationHours = 0;
		// Clearing these fields is temporary. createNormalCard puts the first price and duration
		// back, so the estimate below is for the new defaults.
		selectedPriceStart = 0;
		selectedPriceEnd = 0;

		// 2. 重新创建右侧卡片（每次都 new 新的，避免 View 复用问题）
		llRightAll.removeAllViews();

		// 循环创建所有卡片
		for (int i = 0; i < leftMenus.length; i++) {
			// Creates every card again, so the time pickers go back to today at the current time
			// and the old views and listeners are dropped.
			if (i == 7) {
				cardViews[i] = createTimeCard(i);
			} else {
				cardViews[i] = createNormalCard(i);
			}

			// 设置布局参数：最后一个只有左右边距，其余带左右和底部边距
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// Margins are in raw pixels, not dp. The last category card has no bottom margin
			// because the matchmaking card adds its own top margin.
			if (i != leftMenus.length - 1) {
				lp.setMargins(16, 0, 16, 16); // 非最后一个：左右和底部边距
			} else {
				lp.setMargins(16, 0, 16, 0); // 最后一个：左右边距
			}
			cardViews[i].setLayoutParams(lp);

			llRightAll.addView(cardViews[i]);
		}

		// 最后追加调配卡片（保持总在最底部）
		View matchCard = createMatchmakingCard();
		// Building this card creates a new checkbox, which sets matchmaking back to enabled after
		// every gender switch.
		LinearLayout.LayoutParams matchLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		matchLp.setMargins(16, 16, 16, 16);
		matchCard.setLayoutParams(matchLp);
		llRightAll.addView(matchCard);

		// 3. 更新“立即下单”按钮（价格重置）
		updateConfirmButtonText();
	}

	/**
	 * Turns the chosen per-hour upper price and the chosen hours into an estimate text, then
	 * stores the discounted total for the confirm dialog. Example: "150-200" for 6 hours gives 200
	 * × 6 × 0.8 = 960 after discount and 1200 before it.
	 */
	private void updateConfirmButtonText() {
		// 1. 检查时长和价格是否全部选中
		if (selectedDurationHours <= 0 || selectedPriceStart <= 0 || selectedPriceEnd <= 0) {
			// 如果未选择价格或时长，标题显示 "预估:0.00元"
			btnYugu.setText("预估:0.00元");
			// The order button stays enabled even without a full price choice. The completeness
			// check happens only when it is tapped.
			btnConfirm.setEnabled(true);  // 保持点击可用
			btnConfirm.setAlpha(1.0f);
			return;
		}

		// 2. 直接使用筛选的价格（保持选中的原价），并获取折扣文案
		double original = selectedPriceEnd; // 可选：也可使用 (priceStart + priceEnd) / 2.0 作为计算基准
		// Applies the hour-based rate from calculateDiscountedPrice to the whole stay.
		double discounted = calculateDiscountedPrice(selectedDurationHours, original); // 折扣后价格
		double discountTotal = original * selectedDurationHours; // 折扣前总价（原始总价）

		// 格式化价格：支持小数点，只有非整数才保留1位小数
		String formattedOriginal;
		String formattedDiscounted;

		// Whole numbers print without decimals and others with one decimal place. Example: 150 × 5
		// × 0.85 = 637.5 shows as "637.5", while 1200.0 shows as "1200".
		if (discountTotal == Math.floor(discountTotal)) {
			formattedOriginal = String.format("%d", (long) discountTotal);
		} else {
			formattedOriginal = String.format("%.1f", discountTotal);
		}

		if (discounted == Math.floor(discounted)) {
			formattedDiscounted = String.format("%d", (long) discounted);
		} else {
			formattedDiscounted = String.format("%.1f", discounted);
		}

		// 折扣后的价格
		estimatedPrice = (int) Math.round(discounted);

		// 3. 保证"立即下单"按钮可用（不受价格选择影响）
		btnConfirm.setEnabled(true);
		// The button's look is set back every time, regardless of the price state.
		btnConfirm.setAlpha(1.0f);


		// 4. 设置预估价格显示
		// The estimate button and the confirm dialog both show this discounted string. Before any
		// full price choice it stays "".
		// The confirm dialog reads this string to show its amount and total, so it must be set
		// before the order is placed.
		estimatedPriceText =  formattedDiscounted;

		// getDiscountText gives a non-empty label for more than 4 hours. In that case the estimate
		// shows the discounted price next to the grey undiscounted total.
		if (!getDiscountText(selectedDurationHours).isEmpty()) {
			btnYugu.setTextColor(Color.WHITE);
			// 有折扣（5小时及以上）：同时显示折扣后价格和原价
			btnYugu.setText(PriceSpanUtil.createPriceWithOriginal("预估:", formattedDiscounted + "元", formattedOriginal + "元", Color.WHITE, Color.parseColor("#999999"), 14, 12));

		} else {
			btnYugu.setTextColor(Color.WHITE);
			// 无折扣（4小时及以下）：只显示预估价格
			btnYugu.setText(String.format("预估 ¥%.2f", discounted));

			// The plain text set just above uses two decimals. Example: 150 per hour for 3 hours
			// gives "预估 ¥450.00".
			if(selectedDurationHours > 4){
				btnYugu.setText(PriceSpanUtil.createPriceWithOriginal("预估:", formattedDiscounted + "元", formattedOriginal + "元", Color.WHITE, Color.parseColor("#999999"), 14, 12));
			}

		}

		// 5. 更新按钮主文本（保证“立即下单”始终显示）
		btnConfirm.setText("立即下单");
	}

	/**
	 * The receiver is active only while the screen is resumed, so a result sent while the screen
	 * is paused is not received here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		IntentFilter intentFilter = new IntentFilter("ACTION_PAY_RESULT");
		// Registering as not exported limits it to broadcasts from this app. Each call here is
		// paired with the unregister in onPause.
		ContextCompat.registerReceiver(this, payReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	// 在onPause中解除注册
	@Override
	protected void onPause() {
		super.onPause();
		// Must come after every registration, because unregistering a receiver that is not
		// registered throws an exception.
		unregisterReceiver(payReceiver);
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}


	// ====================== 2. 加载所有卡片（最后一个模块只有左右间距） ======================
	private void loadAllCards() {
		// Clears the container first, so calling this again cannot produce duplicate cards.
		llRightAll.removeAllViews();
		// Builds the cards in index order, so cardViews[i] always matches leftMenus[i] for
		// scrolling and for the left-list highlight.
		for (int i = 0; i < leftMenus.length; i++) {
			// ====================== 第8个（索引7）是时间，单独创建 ======================
			if (i == 7) {
				cardViews[i] = createTimeCard(i);
			} else {
				cardViews[i] = createNormalCard(i);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			if (i != leftMenus.length - 1) {
				lp.setMargins(16, 0, 16, 16);
			} else {
				lp.setMargins(16, 0, 16, 0);
			}
			cardViews[i].setLayoutParams(lp);
			llRightAll.addView(cardViews[i]);
		}

		// The matchmaking card is not stored in cardViews, so it is never a scroll target or a
		// left-list entry.
		View matchCard = createMatchmakingCard();
		LinearLayout.LayoutParams matchLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		matchLp.setMargins(16, 16, 16, 16);
		matchCard.setLayoutParams(matchLp);
		llRightAll.addView(matchCard);
	}

	// ====================== 搭子调配卡片 ======================
	private View createMatchmakingCard() {
		// Builds the matchmaking card in code. It replaces the cbMatchmaking field with a new
		// checked checkbox and sets the flag back to true.
		LinearLayout card = new LinearLayout(this);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackgroundResource(R.drawable.bg_filter_card);

		// Padding is in dp here, unlike the raw-pixel card margins set by the callers.
		int padding = dp2px(16);
		card.setPadding(padding, padding, padding, padding);

		// 第一行：红色竖线 + 文字 + 复选框
		LinearLayout line1 = new LinearLayout(this);
		// Lays out the red bar, the title and the checkbox in one vertically centred row.
		line1.setOrientation(LinearLayout.HORIZONTAL);
		line1.setGravity(Gravity.CENTER_VERTICAL);

		View redLine = new View(this);
		// The accent bar is 4 dp wide and 18 dp tall.
		redLine.setLayoutParams(new LinearLayout.LayoutParams(dp2px(4), dp2px(18)));
		redLine.setBackgroundColor(Color.parseColor("#FF4466"));

		TextView tvTitle = new TextView(this);
		tvTitle.setText("搭子调配");
		tvTitle.setTextSize(16);
		tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
		tvTitle.setTextColor(Color.parseColor("#333333"));
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lpTitle.setMargins(dp2px(8), 0, 0, 0);
		tvTitle.setLayoutParams(lpTitle);

		// The checkbox is a new instance each time. Only its listener below changes
		// isMatchmakingEnabled from now on.
		cbMatchmaking = new CheckBox(this);
		cbMatchmaking.setText("是否接受调配");
		cbMatchmaking.setTextSize(14);
		cbMatchmaking.setTextColor(Color.parseColor("#666666"));
		cbMatchmaking.setChecked(true);
		// Resets the flag together with the checkbox, so the UI and the flag always agree after a
		// rebuild.
		isMatchmakingEnabled = true;
		// Button tinting needs API 21. Older devices show the default checkbox colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cbMatchmaking.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#FF4466")));
		}
		LinearLayout.LayoutParams lpCb = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lpCb.setMargins(dp2px(16), 0, 0, 0);
		cbMatchmaking.setLayoutParams(lpCb);

		// This is the only writer of isMatchmakingEnabled after the cards are built.
		cbMatchmaking.setOnCheckedChangeListener((buttonView, isChecked) -> {
			isMatchmakingEnabled = isChecked;
		});

		line1.addView(redLine);
		line1.addView(tvTitle);
		line1.addView(cbMatchmaking);

		// 第二行：橙色圆圈图标 + 提示文字
		LinearLayout line2 = new LinearLayout(this);
		// The second row sits 12 dp below the first.
		line2.setOrientation(LinearLayout.HORIZONTAL);
		line2.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lpLine2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lpLine2.setMargins(0, dp2px(12), 0, 0);
		line2.setLayoutParams(lpLine2);

		TextView iconInfo = new TextView(this);
		iconInfo.setText("i");
		iconInfo.setTextSize(11);
		iconInfo.setTextColor(Color.WHITE);
		iconInfo.setTypeface(null, android.graphics.Typeface.BOLD);
		iconInfo.setGravity(Gravity.CENTER);
		// The "i" badge is a 16 dp orange oval drawn behind centred text.
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor("#FF9900"));
		iconInfo.setBackground(circle);
		iconInfo.setLayoutParams(new LinearLayout.LayoutParams(dp2px(16), dp2px(16)));

		TextView tvTip = new TextView(this);
		tvTip.setText("当附近无符合条件搭子时，由系统为您调配搭子");
		tvTip.setTextSize(13);
		tvTip.setTextColor(Color.parseColor("#FF9900"));
		LinearLayout.LayoutParams lpTip = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lpTip.setMargins(dp2px(8), 0, 0, 0);
		tvTip.setLayoutParams(lpTip);

		line2.addView(iconInfo);
		line2.addView(tvTip);

		card.addView(line1);
		card.addView(line2);

		return card;
	}

	// ====================== 3. 普通卡片 ======================
	private View createNormalCard(int pos) {
		// Builds one category card. Its options are laid out four per row with equal-weight cells,
		// and tapping a tag moves the single selection within the card. Views are inflated without
		// a parent because layout params are set later by code.
		View view = LayoutInflater.from(this).inflate(R.layout.item_filter_card, null);
		TextView tvTitle = view.findViewById(R.id.tv_card_title);
		TextView tvSubtitle = view.findViewById(R.id.tv_card_subtitle);
		LinearLayout llContainer = view.findViewById(R.id.ll_tag_container);

		// The card title reuses the category name from leftMenus.
		tvTitle.setText(leftMenus[pos]);
		// 副标题只显示单位（体重KG / 身高CM）
		String subtitleText = (pos == 3) ? "KG" : (pos == 2) ? "CM" : "";
		// Only the height and weight cards show a unit subtitle.
		tvSubtitle.setText(subtitleText);

		// Reads from currentOptions, so the table in use when the card is built decides its tags.
		String[] options = currentOptions[pos];
		// A one-element array lets the click lambdas share and change the tag that is currently
		// selected in this card.
		final TextView[] lastSelectedTv = {null};

		// 创建第一行
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		rowLp.setMargins(0, 0, 0, 12);
		rowLayout.setLayoutParams(rowLp);

		// There is one pass per option, and rows are closed every four options.
		for (int j = 0; j < options.length; j++) {
			final String optionText = options[j];

			// 时长特殊处理：使用带折扣标签的View
			View tagView;
			// tv is always the TextView that gets styling and selection. For a discount tag it is
			// the inner text, not the outer frame.
			TextView tv;
			// Duration tags are checked against the chosen start time. With no time chosen yet,
			// all of them are available.
			if (pos == 8) {
				// The duration text is turned into a number here to test availability.
				int duration = Integer.parseInt(optionText.replace("小时", ""));
				boolean isAvailable = true;

				// 检查当前选中的时间是否可用
				int[] timeArr = parseSelectedTime();
				// Uses the rule in isDurationAvailable, so the result depends on both the duration
				// and the start time.
				if (timeArr != null) {
					isAvailable = isDurationAvailable(duration, timeArr[0], timeArr[1]);
				}

				// Durations of 5 hours or more get the "惠" badge frame, and the text view inside
				// it is taken from the frame's tag.
				if (duration >= 5) {
					// 时长5小时及以上：使用带折扣标签的View
					tagView = createDiscountTagView(optionText, !isAvailable);
					// getTag returns the text view that createDiscountTagView attached to the
					// frame.
					tv = (TextView) tagView.getTag();
				} else {
					// 时长4小时及以下：普通View
					tagView = LayoutInflater.from(this).inflate(R.layout.item_filter_tag, null);
					tv = (TextView) tagView;
					tv.setText(optionText);
				}

				// 标签文字大小
				int nomalSize = 11;
				// Duration tags use a smaller text size than other tags.
				tv.setTextSize(nomalSize);
				// A disabled tag gets a grey background and a listener that shows the latest
				// allowed start instead of selecting the tag.
				if (!isAvailable) {
					// 置灰样式
					tv.setEnabled(false);
					tv.setTextColor(Color.parseColor("#999999"));
					GradientDrawable grayBg = new GradientDrawable();
					grayBg.setCornerRadius(dp2px(8));
					grayBg.setColor(Color.parseColor("#E8E8E8"));
					tv.setBackground(grayBg);

					// 点击提示
					tagView.setOnClickListener(v -> {
						// The tip reuses the same 22:30 rule as the availability check.
						String tip = getDurationUnavailableTip(duration);
						Toast.makeText(FilterActivity.this, tip, Toast.LENGTH_LONG).show();
					});
				} else {
					// 可用样式
					tv.setEnabled(true);
					tv.setBackgroundResource(R.drawable.selector_tag_bg);
					tv.setTextColor(Color.BLACK);
				}
			} else {
				// Tags for categories other than duration are plain inflated text views.
				tagView = LayoutInflater.from(this).inflate(R.layout.item_filter_tag, null);
				tv = (TextView) tagView;
				tv.setText(optionText);
			}

			// Zero width with weight 1 gives each cell a quarter of the row, because every row is
			// padded to four cells.
			LinearLayout.LayoutParams tagLp = new LinearLayout.LayoutParams(
					0,
					dp2px(36),
					1f
			);
			// ====================== 每个标签上下左右都有 6 像素间距 ======================
			tagLp.setMargins(6, 6, 6, 6);
			// Margins are raw pixels, the same as the spacer cells below.
			tagView.setLayoutParams(tagLp);

			// 默认选中
			if (pos == 0) {
				// Gender is selected by default at index 1 ("女") and every other category at index
				// 0, but only when no choice exists yet. Because onCreate has already stored "女",
				// this branch does not run for the gender card in practice.
				if (j == 1 && !selectedMap.containsKey(pos)) {
					tv.setSelected(true);
					lastSelectedTv[0] = tv;
					selectedMap.put(pos, optionText);
				}
			} else {
				// When the chosen time rules out the first duration option, the default selection
				// still lands on it.
				if (j == 0 && !selectedMap.containsKey(pos)) {
					tv.setSelected(true);
					lastSelectedTv[0] = tv;
					selectedMap.put(pos, optionText);

					// Passing the defaults to the price and duration fields makes the first
					// estimate non-zero. Example: "100-150" and "2小时" give 150 × 2 = 300.
					if (pos == 6) {
						updatePriceSelection(optionText);
					} else if (pos == 8) {
						updateDurationSelection(optionText);
					}
				}
			}

			// 恢复已选状态
			if (selectedMap.containsKey(pos) && selectedMap.get(pos).equals(optionText)) {
				tv.setSelected(true);
				lastSelectedTv[0] = tv;
			}

			// 点击事件
			if (pos != 8) {
				// 非时长标签可直接点击
				tagView.setOnClickListener(new FilterNormalCardClickListener(this, lastSelectedTv, tv, j, options, pos));
			} else {
				// 时长标签：仅可用时设置选中点击事件（不可用的已在上面设置提示点击）
				int duration = Integer.parseInt(optionText.replace("小时", ""));
				// Repeats the availability check, so only durations that pass it get a selection
				// listener. Disabled ones keep the tip listener set above.
				boolean isAvailable = true;
				int[] timeArr = parseSelectedTime();
				if (timeArr != null) {
					isAvailable = isDurationAvailable(duration, timeArr[0], timeArr[1]);
				}

				// Selecting an available duration updates both selectedMap and the hours field
				// before the estimate is recalculated.
				if (isAvailable) {
					tagView.setOnClickListener(new FilterDurationCardClickListener(this, lastSelectedTv, tv, options, j));
				}
			}

			// The tag is added to the current row before the row-closing check below.
			rowLayout.addView(tagView);

			// A row is closed after every fourth tag and after the last one. Example: 9 specialty
			// options give rows of 4, 4 and 1 plus 3 spacers; 15 durations give 4, 4, 4 and 3 plus
			// 1 spacer.
			if ((j + 1) % 4 == 0 || j == options.length - 1) {
				// Spacers are added only to the last, short row, so its tags keep the same width
				// as the full rows above.
				int missingCount = 4 - rowLayout.getChildCount();
				for (int k = 0; k < missingCount; k++) {
					View spaceView = new View(this);
					LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(
							0, dp2px(36), 1
					);
					// ====================== 保持和真实标签一致的边距 ======================
					spaceLp.setMargins(6, 6, 6, 6);
					spaceView.setLayoutParams(spaceLp);
					spaceView.setBackgroundColor(Color.TRANSPARENT);
					rowLayout.addView(spaceView);
				}
				llContainer.addView(rowLayout);

				// A new row is started only if more options follow, so no empty row is ever added.
				if (j != options.length - 1) {
					rowLayout = new LinearLayout(this);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams newRowLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					newRowLp.setMargins(0, 0, 0, 12);
					rowLayout.setLayoutParams(newRowLp);
				}
			}
		}

		// The card is returned without layout params; the caller sets them.
		return view;
	}

	/**
	 * Tag click of a normal card (FilterNormalCardClickListener). lastSelectedTv[0] is the tag selected in
	 * the card, tv the tapped tag, options[optionIndex] its text and pos the card's category.
	 */
	public void onNormalCardClick(TextView[] lastSelectedTv, TextView tv, int optionIndex, String[] options, int pos, View v) {
		String optionText = options[optionIndex];
		// Clears the previous highlight so only one tag in the card looks selected.
		if (lastSelectedTv[0] != null) {
			lastSelectedTv[0].setSelected(false);
		}
		tv.setSelected(true);
		lastSelectedTv[0] = tv;
		selectedMap.put(pos, optionText);

		// A gender tap rebuilds every card and updates the estimate itself, so the
		// handler returns before its own update call.
		if (pos == 0) {
			switchGenderOptions(optionText);
			return;
		} else if (pos == 6) {
			updatePriceSelection(optionText);
		} else if (pos == 8) {
			updateDurationSelection(optionText);
		}
		updateConfirmButtonText();
	}

	/**
	 * Click of an available duration tag (FilterDurationCardClickListener), from createNormalCard
	 * and refreshDurationCard alike: the duration card is always category 8.
	 */
	public void onDurationCardClick(TextView[] lastSelectedTv, TextView tv, String[] options, int index, View v) {
		String optionText = options[index];
		if (lastSelectedTv[0] != null) {
			lastSelectedTv[0].setSelected(false);
		}
		tv.setSelected(true);
		lastSelectedTv[0] = tv;
		selectedMap.put(8, optionText);
		updateDurationSelection(optionText);
		updateConfirmButtonText();
	}

	// ====================== 创建时长折扣标签 ======================
	private FrameLayout createDiscountTagView(String text, boolean isDisabled) {
		// Places the duration text over the whole frame, with a small "惠" badge in the top-right
		// corner. The text view is stored as the frame's tag so callers can style it and select
		// it.
		FrameLayout frameLayout = new FrameLayout(this);

		// 基础TextView
		TextView baseTv = new TextView(this);
		// Text size and colour here are set again by the callers, which decide availability.
		baseTv.setText(text);
		baseTv.setTextSize(11);
		baseTv.setGravity(Gravity.CENTER);

		// 设置初始文字颜色
		if (isDisabled) {
			// A disabled tag starts with grey text.
			baseTv.setTextColor(Color.parseColor("#999999"));
		} else {
			baseTv.setTextColor(Color.BLACK);
		}

		// The text fills the frame so its background covers the whole cell.
		FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		baseTv.setLayoutParams(tvLp);
		frameLayout.addView(baseTv);

		// 右上角"惠"标签
		TextView tvDiscount = new TextView(this);
		tvDiscount.setText("惠");
		tvDiscount.setTextSize(8);
		tvDiscount.setTextColor(Color.WHITE);
		tvDiscount.setGravity(Gravity.CENTER);
		tvDiscount.setTypeface(null, android.graphics.Typeface.BOLD);
		// The badge padding is only 1 dp so the single character fits in the 16 dp circle.
		tvDiscount.setPadding(dp2px(1), 0, dp2px(1), 0);

		// 圆形背景
		GradientDrawable discountBg = new GradientDrawable();
		// The badge background is a red oval.
		discountBg.setShape(GradientDrawable.OVAL);
		discountBg.setColor(Color.parseColor("#FF4466"));
		tvDiscount.setBackground(discountBg);

		// The badge is fixed at 16 dp square.
		FrameLayout.LayoutParams tvDiscountLp = new FrameLayout.LayoutParams(
				dp2px(16), dp2px(16)
		);
		// Placed top-right, 2 dp in from the top and end edges.
		tvDiscountLp.gravity = Gravity.END | Gravity.TOP;
		tvDiscountLp.setMargins(0, dp2px(2), dp2px(2), 0);
		tvDiscount.setLayoutParams(tvDiscountLp);
		frameLayout.addView(tvDiscount);


		// The tag is the only link from the frame back to its text view.
		frameLayout.setTag(baseTv);
		return frameLayout;
	}

	// ====================== 更新价格选择 ======================
	private void updatePriceSelection(String priceText) {
		// Example: "150-200" gives start 150 and end 200. With no dash, both become the same
		// number.
		String[] parts = priceText.split("-");
		// parseInt here throws if the first part is not a plain number.
		selectedPriceStart = Integer.parseInt(parts[0]);
		// With a dash the end comes from the second part; without one the end equals the start.
		selectedPriceEnd = (parts.length > 1) ? Integer.parseInt(parts[1].replace("以上", "")) : selectedPriceStart;
	}

	// ====================== 更新时长选择 ======================
	private void updateDurationSelection(String durationText) {
		// Example: "12小时" gives 12.
		int duration = Integer.parseInt(durationText.replace("小时", ""));
		selectedDurationHours = duration;
	}

	// ====================== 工具方法：dp转px ======================
	private int dp2px(int dp) {
		// Converts dp to pixels using the display density.
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. Example: 4 dp at density 2.625
		// gives 10.5 + 0.5, which becomes 11.
		return (int) (dp * scale + 0.5f);
	}

	// ====================== 4. 时间卡片 ======================
	private View createTimeCard(int pos) {
		// Builds the time card from three pickers that work by index and show strings. It saves
		// nothing at first, so key 7 stays empty until a wheel is moved.
		View view = LayoutInflater.from(this).inflate(R.layout.item_filter_card, null);
		TextView tvTitle = view.findViewById(R.id.tv_card_title);
		LinearLayout llContainer = view.findViewById(R.id.ll_tag_container);
		tvTitle.setText("时间");

		// Inflates the picker layout and finds its three wheels.
		View pickerView = LayoutInflater.from(this).inflate(R.layout.item_time_picker, null);
		NumberPicker npDate = pickerView.findViewById(R.id.np_date);
		NumberPicker npHour = pickerView.findViewById(R.id.np_hour);
		NumberPicker npMinute = pickerView.findViewById(R.id.np_minute);

		// 设置所有NumberPicker的分隔线颜色为粉红色
		setNumberPickerDividerColor(npDate, Color.parseColor("#FF4466"));
		// Uses the same pink colour for all three dividers.
		setNumberPickerDividerColor(npHour, Color.parseColor("#FF4466"));
		setNumberPickerDividerColor(npMinute, Color.parseColor("#FF4466"));

		// Fills the dateList field that saveTime reads, so it must run before any picker change.
		// It covers seven days starting today.
		dateList = generate7DayDateListWithWeek();
		npDate.setMinValue(0);
		npDate.setMaxValue(dateList.length - 1);
		npDate.setDisplayedValues(dateList);
		npDate.setWrapSelectorWheel(false);
		// Starts on today.
		npDate.setValue(0);

		// Hours run from index 0 to 23, with labels padded as "00" to "23". Wrapping is off, so
		// the wheels stop at their ends.
		npHour.setMinValue(0);
		npHour.setMaxValue(23);
		npHour.setDisplayedValues(hourList);
		npHour.setWrapSelectorWheel(false);

		npMinute.setMinValue(0);
		// Minute indexes 0 to 5 map to "00" to "50".
		npMinute.setMaxValue(MINUTE_MAX_INDEX);
		npMinute.setDisplayedValues(minuteList);
		npMinute.setWrapSelectorWheel(false);
		// The wheels start at the current time computed in onCreate (minutes rounded up).
		npHour.setValue(currentHour);
		npMinute.setValue(currentMinuteIndex);

		// Any wheel change stores the full time first, then rebuilds the duration tags against it,
		// then updates the estimate.
		npDate.setOnValueChangedListener((picker, oldVal, newVal) -> {

			// Saving comes first because refreshDurationCard reads the new time from selectedMap.
			saveTime(npDate, npHour, npMinute, pos);
			// 刷新时长卡片显示
			refreshDurationCard();
			// 更新"立即下单"按钮文本
			updateConfirmButtonText();
		});
		npHour.setOnValueChangedListener((picker, oldVal, newVal) -> {

			saveTime(npDate, npHour, npMinute, pos);
			// 刷新时长卡片显示
			refreshDurationCard();
			// 更新"立即下单"按钮文本
			updateConfirmButtonText();
		});
		npMinute.setOnValueChangedListener((picker, oldVal, newVal) -> {

			saveTime(npDate, npHour, npMinute, pos);
			// 刷新时长卡片显示
			refreshDurationCard();
			// 更新"立即下单"按钮文本
			updateConfirmButtonText();
		});


		// The picker goes inside the card's tag container.
		llContainer.addView(pickerView);
		return view;
	}

	/**
	 * Rebuilds only the duration tags after the time changes, using the same layout and
	 * availability rules as createNormalCard. A stored duration is highlighted again if it is still
	 * available; one that is not is dropped from selectedMap and the hours field, so it must be
	 * chosen again.
	 */
	private void refreshDurationCard() {
		// 获取时长卡片的容器
		View durationCard = cardViews[8];
		// Returns early when the cards are not built yet.
		if (durationCard == null) return;

		// Returns early if the card has no tag container.
		LinearLayout llContainer = durationCard.findViewById(R.id.ll_tag_container);
		if (llContainer == null) return;

		// 清空容器
		llContainer.removeAllViews();

		// 重新初始化时长标签
		String[] options = currentOptions[8];
		// The first row uses the same 12 px bottom margin as the other rows.
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		rowLp.setMargins(0, 0, 0, 12);
		rowLayout.setLayoutParams(rowLp);

		// lastSelectedTv用于跟踪选中的标签，避免重复选中
		final TextView[] lastSelectedTv = {null};

		// Reads the time once for all options, since it does not change during the loop.
		int[] timeArr = parseSelectedTime();
		for (int i = 0; i < options.length; i++) {
			// Each duration is parsed from its option text.
			int duration = Integer.parseInt(options[i].replace("小时", ""));
			boolean isAvailable = true;

			if (timeArr != null) {
				isAvailable = isDurationAvailable(duration, timeArr[0], timeArr[1]);
			}

			final String optionText = options[i];

			View tagView;
			TextView tv;

			// Uses the same 5-hour badge threshold as createNormalCard.
			if (duration >= 5) {
				tagView = createDiscountTagView(optionText, !isAvailable);
				tv = (TextView) tagView.getTag();
			} else {
				tagView = LayoutInflater.from(this).inflate(R.layout.item_filter_tag, null);
				tv = (TextView) tagView;
				tv.setText(optionText);
			}

			// 时长非选中字体大小
			int durationNomalSize = 11;
			tv.setTextSize(durationNomalSize);
			LinearLayout.LayoutParams tagLp = new LinearLayout.LayoutParams(
					0,
					dp2px(36),
					1f
			);
			tagLp.setMargins(6, 6, 6, 6);
			tagView.setLayoutParams(tagLp);

			// Unavailable tags are greyed out and show the latest-start tip when tapped.
			if (!isAvailable) {
				if (optionText.equals(selectedMap.get(8))) {
					selectedMap.remove(8);
					selectedDurationHours = 0;
				}
				tv.setEnabled(false);
				tv.setTextColor(Color.parseColor("#999999"));
				GradientDrawable grayBg = new GradientDrawable();
				grayBg.setCornerRadius(dp2px(8));
				grayBg.setColor(Color.parseColor("#E8E8E8"));
				tv.setBackground(grayBg);

				tagView.setOnClickListener(v -> {
					String tip = getDurationUnavailableTip(duration);
					Toast.makeText(FilterActivity.this, tip, Toast.LENGTH_LONG).show();
				});
			} else {
				tv.setEnabled(true);
				tv.setBackgroundResource(R.drawable.selector_tag_bg);
				tv.setTextColor(Color.BLACK);

				// 恢复已选状态
				if (selectedMap.containsKey(8) && selectedMap.get(8).equals(optionText)) {
					// Restores the highlight for the stored duration when it is still available.
					tv.setSelected(true);
					lastSelectedTv[0] = tv;
				}

				// 点击事件使用lastSelectedTv[0]来正确处理单选
				tagView.setOnClickListener(new FilterDurationCardClickListener(this, lastSelectedTv, tv, options, i));
			}

			rowLayout.addView(tagView);

			// Uses the same four-per-row layout and spacer padding as createNormalCard.
			if ((i + 1) % 4 == 0 || i == options.length - 1) {
				int missingCount = 4 - rowLayout.getChildCount();
				for (int k = 0; k < missingCount; k++) {
					View spaceView = new View(this);
					LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(
							0, dp2px(36), 1
					);
					spaceLp.setMargins(6, 6, 6, 6);
					spaceView.setLayoutParams(spaceLp);
					spaceView.setBackgroundColor(Color.TRANSPARENT);
					rowLayout.addView(spaceView);
				}
				llContainer.addView(rowLayout);

				if (i != options.length - 1) {
					rowLayout = new LinearLayout(this);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams newRowLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					newRowLp.setMargins(0, 0, 0, 12);
					rowLayout.setLayoutParams(newRowLp);
				}
			}
		}
		// 此处不调用 updateDurationSelection()，保持用户选中的选项值
	}

	private void setNumberPickerDividerColor(NumberPicker picker, int color) {
		try {
			// Looks for the private "mSelectionDivider" field by reflection and replaces it with a
			// plain colour drawable.
			java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			for (java.lang.reflect.Field pf : pickerFields) {
				// Stops at the first field with that name.
				if (pf.getName().equals("mSelectionDivider")) {
					pf.setAccessible(true);
					ColorDrawable colorDrawable = new ColorDrawable(color);
					// Replaces the drawable on this picker only.
					pf.set(picker, colorDrawable);
					break;
				}
			}
		} catch (Exception e) {
			// If the field is missing or cannot be set, the error is printed and the picker keeps
			// its default divider.
			e.printStackTrace();
		}
	}

	// ====================== 保存时间（带边界保护） ======================
	private void saveTime(NumberPicker npDate, NumberPicker npHour, NumberPicker npMinute, int pos) {
		// 1. 获取所有值，并立即锁死在合法范围内
		int dateIndex = Math.max(0, Math.min(npDate.getValue(), dateList.length - 1));
		// Clamps each index to its list range before reading the labels.
		int hourIndex = Math.max(0, Math.min(npHour.getValue(), hourList.length - 1));
		int minuteIndex = Math.max(0, Math.min(npMinute.getValue(), MINUTE_MAX_INDEX));

		// 2. 直接用列表取值（不会越界！）
		String dateStr = dateList[dateIndex];
		// Reads the hour and minute labels at the clamped indexes.
		String hourStr = hourList[hourIndex];
		String minuteStr = minuteList[minuteIndex];

		// 3. 拼接保存
		String all = dateStr + " " + hourStr + ":" + minuteStr;
		// Produces the "MM月dd日 周X HH:mm" text that parseSelectedTime and convertTime expect.
		// Example: hour index 15 and minute index 2 end in "15:20".
		selectedMap.put(pos, all);
	}

	// 生成从当前时间开始的7天日期数据（星期格式：05月14日 周四）
	private String[] generate7DayDateListWithWeek() {
		// This local array hides the field of the same name. The caller copies the result into the
		// field.
		String[] dateList = new String[7];
		// Starts from today; each pass moves forward one day.
		Calendar cal = Calendar.getInstance(); // 从今天开始

		for (int i = 0; i < 7; i++) {
			// Calendar months start at 0, hence the plus one.
			int month = cal.get(Calendar.MONTH) + 1;  // Calendar月份从0开始，+1 转为实际月份
			int day = cal.get(Calendar.DAY_OF_MONTH); // 获取当月第几天
			// Day of week 1 means Sunday and 7 means Saturday.
			int week = cal.get(Calendar.DAY_OF_WEEK); // 获取星期几（1=周日，2=周一...7=周六）

			// Turns the day number into the label shown on the date wheel.
			String weekStr = getWeekString(week);     // 转换为中文星期
			// 格式：05月14日 周四
			if (i == 0) {
				dateList[i] = String.format("%02d月%02d日 %s", month, day, weekStr);
			} else {
				dateList[i] = String.format("%02d月%02d日 %s", month, day, weekStr);
			}

			// 天数 + 1，直到加满7天
			cal.add(Calendar.DATE, 1);
		}
		// Because Calendar.add rolls months and years, seven days across a month end still come
		// out in order.
		return dateList;
	}

	// 辅助方法：转换星期数字为中文
	private String getWeekString(int week) {
		// Maps Calendar's day-of-week values from 1 (Sunday) to 7 (Saturday). Any other value
		// gives "".
		switch (week) {
			case 1:
				return "周日";
			case 2:
				return "周一";
			case 3:
				return "周二";
			case 4:
				return "周三";
			case 5:
				return "周四";
			case 6:
				return "周五";
			case 7:
				return "周六";
			default:
				return "";
		}
	}

	// 生成24小时的小时列表：00，01，02...23
	private String[] generateHourList() {
		// Builds the 24 zero-padded hour labels for the hour picker.
		String[] hourList = new String[24];
		for (int i = 0; i < 24; i++) {
			// Example: 7 becomes "07".
			hourList[i] = String.format("%02d", i);
		}
		return hourList;
	}
	// ====================== 以上为时间模块 结束 ======================

	// ====================== 手机「返回键」监听（点一次主页） ======================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyCode = 4 是 返回键，repeatCount=0 是第一次点，防连点
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 跳转到主页，不传动画
			Intent intent = new Intent(this, HomeActivity.class);
			// A first back press opens the home screen with no transition.
			startActivity(intent);
			// Turns off the transition animation for the new screen.
			overridePendingTransition(0, 0); // 无动画
		}
		// The key event still goes to the default handler, so normal back handling follows the
		// home start.
		return super.onKeyDown(keyCode, event);
	}

	// ====================== 右侧滚动 → 自动切换左键（百分比触发） ======================
	private void updateLeftMenuByScroll(int scrollY) {
		// Finds the first card whose detection band contains scrollY, then moves the left
		// highlight to it.
		int visibleHeight = scrollViewRight.getHeight(); // 右侧可视区域高度
		int currentSelect = -1;

		// Checks the cards in order and stops at the first match.
		for (int i = 0; i < cardViews.length; i++) {
			if (cardViews[i] == null) continue;

			int cardTop = cardViews[i].getTop();
			int cardHeight = cardViews[i].getHeight();

			// The band is the card's own height shifted up by a third of the visible height.
			// Example: with 900 visible, a card at top 1200 and height 600 is chosen for scrollY
			// from 900 up to but not including 1500.
			int triggerOffset = visibleHeight / 3;  // 触发偏移：可视高度的1/3

			// 检测区域为 [cardTop - triggerOffset, cardTop + cardHeight - triggerOffset)
			if (scrollY >= cardTop - triggerOffset && scrollY < cardTop + cardHeight - triggerOffset) {
				// The first match wins, so overlapping bands go to the earlier card.
				currentSelect = i;
				break;
			}
		}

		// 确保索引在有效范围内
		if (currentSelect >= 0 && currentSelect < leftMenus.length) {
			// Updates only when the highlight actually changes, which avoids needless redraws and
			// scroll animations.
			if (lvLeft.getCheckedItemPosition() != currentSelect) {
				lvLeft.setItemChecked(currentSelect, true);
				((ArrayAdapter) lvLeft.getAdapter()).notifyDataSetChanged();
				// Keeps the newly checked left row visible.
				lvLeft.smoothScrollToPosition(currentSelect);
			}
		}
	}

	/**
	 * Returns the total for the whole stay: per-hour price × hours × rate. Example: 200 for 5
	 * hours at 0.85 gives 850, and 7 or 8 hours use 0.75.
	 */
	private double calculateDiscountedPrice(int hours, double originalPrice) {
		double discountRate;

		// Up to 4 hours has no discount.
		if (hours <= 4) {
			discountRate = 1.0;        // 不打折
		} else if (hours <= 5) {
			discountRate = 0.85;       // 85折
		} else if (hours <= 6) {
			discountRate = 0.8;       // 8折（80%）
		} else if (hours <= 8  && hours >= 7 ) {
			discountRate = 0.75; 	  // 75折
		} else if (hours <= 10 && hours >= 9) {
			discountRate = 0.7; 	  // 7折
		} else {
			discountRate = 0.65;       // 65折
		}

		// The result may have a fraction; callers format or round it. It is rounded to cents
		// first, so 150 × 9 × 0.7 is 945 rather than 944.9999999999999.
		return Math.round(originalPrice * hours * discountRate * 100) / 100.0;
	}
	/**
	 * updateConfirmButtonText only checks whether this is empty, which it is for 4 hours or fewer,
	 * to choose the two-price display.
	 */
	private String getDiscountText(int hours) {
		if (hours <= 4) {
			return "";
		} else if (hours <= 6) {
			return "8折";
		} else if (hours <= 8) {
			return "75折";
		} else if (hours <= 10) {
			return "7折";
		} else {
			return "65折";
		}
	}

	/**
	 * Reads the "pay_result" extra and shows a success toast only when that text contains
	 * "success". Other results are logged only.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取支付结果数据
			String payResult = intent.getStringExtra("pay_result");
			// The result is logged before the check.
			Log.d("FilterActivity", "支付结果: " + payResult);
			// 根据支付结果更新UI
			if (payResult.contains("success")) {
				Toast.makeText(FilterActivity.this, "支付成功！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
