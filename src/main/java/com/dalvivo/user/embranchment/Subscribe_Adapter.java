/*
 * Binds a LinkedList of Subscribe records to list rows, one row per element in list order. getView
 * inflates the subscribe_adapter layout only when no recycled row is offered. It caches the five
 * text views in a ViewHolder stored as the row's tag, then fills them from the element at that
 * position, putting fixed labels before three of the fields.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivo.user.R;

import java.util.LinkedList;

public class Subscribe_Adapter extends BaseAdapter {

    /**
     * Held by reference and read on every getCount and getView call, so changes to the list only
     * show after notifyDataSetChanged.
     */
    private LinkedList<Subscribe> mData;

    private Context context;

    public Subscribe_Adapter(LinkedList<Subscribe> mData, Context context) {
        this.mData = mData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id matches the same record only while the list
        // order stays unchanged.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder tag, so the view lookups are skipped;
        // inflating with attachToRoot false leaves attaching the row to the list.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_adapter, parent, false);
            holder.subscrible_id = convertView.findViewById(R.id.subscrible_id);
            holder.subscrible_time = convertView.findViewById(R.id.subscrible_time);
            holder.pro_id = convertView.findViewById(R.id.pro_id);
            holder.xiangmuhuodong = convertView.findViewById(R.id.xiangmuhuodong);
            holder.proName = convertView.findViewById(R.id.proName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WindowManager manager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Logs the display width and height on every row bind; the values are not used for the row
        // content.
        Log.i("hight0210",manager.getDefaultDisplay().getWidth()+","+manager.getDefaultDisplay().getHeight());


        Subscribe subscribe = mData.get(position);
        holder.subscrible_id.setText(subscribe.getSubscrible_id());
        holder.subscrible_time.setText(subscribe.getSubscrible_time());
        holder.pro_id.setText("订单编号:"+subscribe.getPro_id());
        holder.xiangmuhuodong.setText("项目详情:"+subscribe.getXiangmuhuodong());
        holder.proName.setText("项目名称"+subscribe.getProName());


        return convertView;
    }

    class ViewHolder {
        private TextView subscrible_id;

        private TextView subscrible_time;

        private TextView pro_id;

        private TextView xiangmuhuodong;

        private TextView proName;

    }

}
