/*
 * Backs a username auto-complete list in which each row shows one string on a selector background.
 * Its filter ignores the typed text and always reports the whole list, so the suggestions are
 * whatever addData and clearData have left in it.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.survey.R;

import java.util.ArrayList;

public class AutoTextViewAdapter extends SimpleBaseAdapter<String> implements Filterable {

    private MyFilter mFilter;

    public AutoTextViewAdapter(Context context, ArrayList<String> data) {
        super(context, data);
    }

    @Override
    public int getItemResourceId() {
        return R.layout.username_autotext_item;
    }

    @Override
    public View getItemView(int position, View view, ViewHolder holder) {
        TextView textView = holder.getView(R.id.textview);     // 用户名
        textView.setText(mDataList.get(position));             // 设置用户名

        //图片选择器
        view.setBackgroundResource(R.drawable.zhibiao_listview_selector);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (mDataList == null) {
                mDataList = new ArrayList<String>();
            }
            results.values = mDataList;
            results.count = mDataList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A count of 0 marks the data set invalid; any other count just refreshes the rows.
            if (results.count > 0) {
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                }
            } else {
                try {
                    notifyDataSetInvalidated();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Neither this method nor clearData notifies the view, so the change shows on the next filter
     * pass or notify call.
     */
    public void addData(String string) {
        mDataList.add(string);
    }

    public void clearData() {
        mDataList.clear();
    }
}
