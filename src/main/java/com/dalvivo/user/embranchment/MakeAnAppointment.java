/*
 * Shows the user's appointment list with three filter tabs and a back button that reports success
 * to the caller. The list is read through SpListUtil under the key user_list into a
 * Subscribe_Adapter, with an empty list as the fallback. initView fills the tab array that both
 * listener setups then use, so it must run first. A view keeps a single click listener, so the
 * listeners from initTabListener, set last, are the ones that fire.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;
import com.dalvivo.user.comm.SpListUtil;

import java.util.LinkedList;

public class MakeAnAppointment extends AppCompatActivity {

    private ImageView iv_back;
    /**
     * Holds tvAll, tvWaitPay and tvWaitAccept in that order, as set by initView.
     */
    private TextView[] tabList; // 存储3个Tab
    private Context mContext;
    private Subscribe_Adapter subscribe_adapter;
    private LinkedList<Subscribe> mData_SubscribeList;
    private ListView home_list_make_an_appointment;

    private TextView tvAll,
            tvWaitPay,
            tvWaitAccept;
    /**
     * One of all, wait_pay or wait_accept; it starts at all.
     */
    private String currentSelectType = "all"; //当前选中的类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_an_appointment);
        mContext = this;
        iv_back = findViewById(R.id.iv_back);
        home_list_make_an_appointment = findViewById(R.id.home_list_make_an_appointment);
        initView();
        // 2. 设置点击事件
        initTabClick();
        // 3. 给每个Tab设置监听
        initTabListener();
        // Returns RESULT_OK with a result extra and then finishes, so the caller's activity result
        // receives it.
        iv_back.setOnClickListener(v -> {
          Intent returnIntent = new Intent();
          returnIntent.putExtra("result", "成功");
          setResult(RESULT_OK, returnIntent);
          finish();
        });
        // 读取Json列表
        try {
            LinkedList<Subscribe> subscribeList = SpListUtil.getList(this, "user_list", Subscribe.class);
            // A missing list becomes an empty one, so the adapter always gets a non-null list.
            if(subscribeList==null){
                subscribeList=new LinkedList<>();
            }
            subscribe_adapter = new Subscribe_Adapter(subscribeList,mContext);
            home_list_make_an_appointment.setAdapter(subscribe_adapter);
            subscribe_adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while reading leaves the ListView without an adapter, so it shows
            // nothing.
            e.printStackTrace();
        }
    }

    private void initView(){
        tvAll = findViewById(R.id.tv_all);
        tvWaitPay = findViewById(R.id.tv_wait_pay);
        tvWaitAccept = findViewById(R.id.tv_wait_accept);

        // 将Tab存入数组，方便统一管理
        tabList = new TextView[]{tvAll, tvWaitPay, tvWaitAccept};
    }

    private void initTabClick(){
        // 全部安装点击
        tvAll.setOnClickListener(v -> {
            // Resetting before selecting leaves exactly one tab highlighted.
            resetAllTab(); // 先重置所有Tab
            setSelectTab(tvAll); // 设置全部安装为选中
            currentSelectType = "all";
        });

        // 待付款点击
        tvWaitPay.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvWaitPay);
            currentSelectType = "wait_pay";
        });

        // 待接单点击
        tvWaitAccept.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvWaitAccept);
            currentSelectType = "wait_accept";
        });
    }

    // 重置所有Tab为未选中状态
    private void resetAllTab(){
        // Dark grey text with no background marks a tab as unselected.
        for (TextView tv : tabList) {
            tv.setTextColor(0xFF333333);
            tv.setBackground(null);
        }
    }

    // 设置指定Tab为选中状态
    private void setSelectTab(TextView tv){
        // Pink text plus the tab_selected_bg drawable marks the selected tab.
        tv.setTextColor(0xFFFF6688);
        tv.setBackgroundResource(R.drawable.tab_selected_bg);
    }

    // 给每个Tab设置点击监听
    private void initTabListener(){
        // 遍历数组，给每个Tab加监听（简化写法）
        for (TextView tv : tabList) {
            // Each lambda captures its own tab, so one loop serves all three. It highlights the
            // tab but does not change currentSelectType.
            tv.setOnClickListener(v -> {
                resetAllTab(); // 重置所有Tab
                tv.setTextColor(this.getResources().getColor(R.color.colorAccentPink));
                tv.setBackgroundResource(R.drawable.tab_selected_bg);
            });
        }
    }
}
