/*
 * Binds a linked list of installation records to list rows, one record per row, and recycles row
 * views through a holder stored in the view tag. Each bind fills the name and number texts and
 * loads the row image with Glide. When a callback was supplied, each bind also wires the row
 * layout to report that record's longitude, latitude and address strings. The list is kept by
 * reference, so changes made to it show on the next refresh.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvivo.user.R;

import java.util.LinkedList;

public class Installationlist_Adapter extends BaseAdapter {
    /**
     * Held by reference, not copied. getCount and getView read it on every call, so it must be
     * non-null.
     */
    private LinkedList<InstallationListHuNan> mData;
    private Context context;
    //自定义点击事件，传值
    private iInstallationList_Adapter iInstallationList_adapter;

    /**
     * Use this constructor when row clicks should report coordinates; getView attaches the
     * callback to each row.
     */
    public Installationlist_Adapter(LinkedList<InstallationListHuNan> mData, Context context, iInstallationList_Adapter iInstallationList_adapter) {
        this.mData = mData;
        this.context = context;
        this.iInstallationList_adapter = iInstallationList_adapter;
    }

    /**
     * Without a callback, getView attaches no row listener, so the ListView's own item clicks
     * apply.
     */
    public Installationlist_Adapter(LinkedList<InstallationListHuNan> mData, Context context) {
        this.mData = mData;
        this.context = context;
    }


    public int getCount() {
        return mData.size();
    }


    public Object getItem(int position) {
        return mData.get(position);
    }


    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a record when the list is
        // reordered.
        return position;

    }

    /**
     * Receives the three strings of the tapped record in the order longitude, latitude, address.
     */
    public interface iInstallationList_Adapter {
        void getPosition(String Long, String Lat,String Address);
    }

    //点击事件自定义内部类
    private class InstallationList_AdapteListen implements View.OnClickListener {
        String Long;
        String Lat;
        String Address;

        /**
         * The values are captured when the row is bound, not read at click time.
         */
        public InstallationList_AdapteListen(String Long, String Lat,String Address) {
            this.Long = Long;
            this.Lat = Lat;
            this.Address = Address;
        }

        public void onClick(View v) {
            iInstallationList_adapter.getPosition(Long, Lat,Address);
        }
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its children looked up; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.home_list_adapter, parent, false);

            holder.userName = convertView.findViewById(R.id.userName);
            holder.anTime = convertView.findViewById(R.id.anTime);
            holder.nibianqishuliang = convertView.findViewById(R.id.nibianqishuliang);
            holder.guangfuxieyizhuanhuanqishuliang = convertView.findViewById(R.id.guangfuxieyizhuanhuanqishuliang);
            holder.jiekoushipeiqishuliang = convertView.findViewById(R.id.jiekoushipeiqishuliang);
            holder.linearlayout_home = convertView.findViewById(R.id.linearlayout_home);
            holder.imageview_daohang = convertView.findViewById(R.id.serialnumber_image);

            //缓存条目的子控件
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();//来复用
        }

        //特定屏幕高度下缩小用户名字号
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both values are raw pixels of the default display; the width is only logged.
        int width = windowManager.getDefaultDisplay().getWidth();
        int hight = windowManager.getDefaultDisplay().getHeight();
        Log.i("hight0210", width + "," + hight);
        // Only an exact height of 2173 pixels shrinks the name to 10sp, and any other height keeps
        // the layout's size. The height is the same for every row, so recycled rows never mix
        // sizes.
        if(hight==2173){
            holder.userName.setTextSize(10);
        }
        InstallationListHuNan homeListHuNan = mData.get(position);
        holder.userName.setText(homeListHuNan.getUserName());
        // The anTime view shows the record's user number.
        holder.anTime.setText(homeListHuNan.getUserNumber());

        // Glide ties the request to this ImageView, so a recycled row drops the previous row's
        // pending image.
        Glide.with(context).load(homeListHuNan.getImages())
                .into(holder.imageview_daohang);
        if (iInstallationList_adapter != null) {
            // A new listener replaces the old one on every bind, so a recycled row reports the
            // record now at this position. The address comes from getInstallOphen.
            holder.linearlayout_home.setOnClickListener(new InstallationList_AdapteListen(homeListHuNan.getInstallLong(), homeListHuNan.getInstallLat(), homeListHuNan.getInstallOphen()));
        }

        return convertView;
    }


    /**
     * Caches child views so that findViewById runs once per inflated row instead of on every bind.
     */
    class ViewHolder {

        public TextView userName;
        public TextView userNumber;
        public TextView serialnumber;
        public TextView installUser;
        public TextView anTime;
        public TextView nibianqishuliang;
        public TextView guangfuxieyizhuanhuanqishuliang;
        public TextView jiekoushipeiqishuliang;

        public ImageView imageview_daohang;

        public LinearLayout linearlayout_home;


    }
}
