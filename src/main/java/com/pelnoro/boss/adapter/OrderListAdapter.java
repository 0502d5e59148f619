/*
 * Shows OrderBean items as rows of order id, add time and a status label. Each row view is
 * inflated once and then reused, with its OrderViewHolder kept in the view tag. getView turns the
 * cancel, return and order_status values into one of five labels, or leaves the label empty.
 */
package com.pelnoro.boss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnoro.R;
import com.pelnoro.boss.bean.OrderBean;

import java.util.List;

public class OrderListAdapter extends ArrayAdapter {
    private final int resourceId;
    private  List<OrderBean> data=null;
    public OrderListAdapter(Context context, int textViewResourceId,
                           List<OrderBean> data) {
        super(context, textViewResourceId, data);
        this.data=data;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderBean bean = (OrderBean) getItem(position);
        OrderViewHolder holder;
        // A null convertView means there is no row to reuse. Otherwise the tag set in this branch
        // holds the holder, so the cast depends on every row view being built here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,
                    parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        int id = bean.getOrder_id();
        int order_status = bean.getOrder_status();
        int is_cancel = bean.getIs_cancel();
        int is_back = bean.getIs_back();
        int pay_status = bean.getPay_status();
        String add_time = bean.getAdd_time();

        // String.valueOf is required because setText(int) would treat the id as a string resource
        // id.
        holder.order_item_id_txt.setText(String.valueOf(id));
        holder.order_item_time_txt.setText(add_time);
        // Stays empty when no case below matches, for example an order_status of 0 with neither
        // flag set.
        String state_name="";
        // The checks run in priority order: cancelled, then returned, then order_status. So
        // is_cancel=1 with order_status=2 shows 已取消. Any order_status of 3 or more falls into the
        // last case.
        if(is_cancel==1){
            //已取消
            state_name="已取消";
        }else if(is_back==1){
            //已退单
            state_name="已退单";
        }else if(order_status==1){
            //未接单
            state_name="接单中";
        }else if(order_status==2){
            //已接单
            state_name="已接单";
        }else if(order_status>=3){
            //已完成
            state_name="已完成";
        }

        holder.order_item_status_txt.setText(state_name);

        return convertView;
    }

    private class OrderViewHolder {

        TextView order_item_id_txt;
        TextView order_item_time_txt;
        TextView order_item_status_txt;
        public OrderViewHolder(View view) {
            order_item_id_txt = (TextView) view.findViewById(R.id.order_item_id_txt);
            order_item_time_txt = view.findViewById(R.id.order_item_time_txt);
            order_item_status_txt = view.findViewById(R.id.order_item_status_txt);
        }
    }


}
