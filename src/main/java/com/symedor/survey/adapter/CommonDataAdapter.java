/*
 * Shows a checklist of CommonData rows, tracks which ones are selected, and caps how many may be
 * picked. When check-all is allowed and the cap is 9999, a synthetic "全部" row with code "-2" is
 * put first. Selecting that row selects every row, and the row is kept in step with the others.
 * The selection is the caller's list when it is not null, and getSelectedList returns that same
 * list, so the caller sees every change, including the "全部" entry. Each tap edits the selection
 * and then redraws the rows through notifyDataSetChanged.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.common.util.Boast;
import com.symedor.common.util.ListUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.entity.CommonDataList.CommonData;

import java.util.ArrayList;

public class CommonDataAdapter extends SimpleBaseAdapter<CommonData> {

    /**
     * Selected rows. Membership is tested with contains, so it depends on CommonData equality.
     */
    private ArrayList<CommonData> mCheckedList;
    /**
     * 1 means single choice, 9999 enables the "全部" row, any other positive value is a hard cap,
     * and 0 or less means no cap.
     */
    private int mMaxSelCounter = 1000;
    /**
     * Used only to pick the noun in the over-limit toast.
     */
    private int mStatType = -1;
    private CommonData mCheckAllData = null;
    private boolean mCanCheckAll = false;

    public CommonDataAdapter(Context context, ArrayList<CommonData> data, ArrayList<CommonData> checkedlist, int itemMaxSelCounter, int statType, boolean canCheckAll, boolean isDefaultSelectFirst) {
        super(context, data);

        this.mMaxSelCounter = itemMaxSelCounter;
        this.mCanCheckAll = canCheckAll;
        this.mCheckAllData = new CommonData("-2","全部"); //默认在第一行添加“全部”选项
        mDataList = new ArrayList<CommonData>();
        if (!ListUtils.isEmpty(data)) {
            if (canCheckAll && mMaxSelCounter == 9999) {//需要添加“全部”选项，并且选择类型多选
                mDataList.add(mCheckAllData); //如果最大选择值，mMaxSelCounter为1，则不需要选择全部
                mDataList.addAll(data);
            } else {
                mDataList.addAll(data);
            }

        }
        this.mCheckedList = checkedlist;
        this.mStatType = statType;
        if (null == mCheckedList) {
            mCheckedList = new ArrayList<CommonData>();
        }
        if (isDefaultSelectFirst && !ListUtils.isEmpty(data) && mCheckedList.isEmpty()) { //是否默认选择第一个
            // Fills only an empty selection. data.get(0) is the first real item, never the "全部"
            // row.
            mCheckedList.add(data.get(0));
        }

        // A shown "全部" starts selected when the preselection is as long as the data, e.g. 3 items
        // with 3 preselected.
        if (mDataList.contains(mCheckAllData) && !ListUtils.isEmpty(data) && !ListUtils.isEmpty(checkedlist) && data.size() == checkedlist.size()) { //已全部选中，则同时选中“全部”
            // The test reads the checkedlist argument, not mCheckedList. A null argument never
            // qualifies, while an empty one already filled by the default-first step counts as 1,
            // so a one-item list starts with "全部" selected.
            mCheckedList.add(mCheckAllData);
        }
    }

    @Override
    public void updateData(ArrayList<CommonData> data) {
        // Replaces the rows but keeps the selection, so earlier choices still show as checked when
        // they are in the new data.
        mDataList = new ArrayList<CommonData>();
        if (!ListUtils.isEmpty(data)) {
            if (mCanCheckAll && mMaxSelCounter == 9999) {//需要添加“全部”选项，并且选择类型多选
                mDataList.add(mCheckAllData); //如果最大选择值，mMaxSelCounter为1，则不需要选择全部
                mDataList.addAll(data);
            } else {
                mDataList.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<CommonData> data,boolean isDefaultSelectFirst) {
        mDataList = new ArrayList<CommonData>();
        if (!ListUtils.isEmpty(data)) {
            if (mCanCheckAll && mMaxSelCounter == 9999) {//需要添加“全部”选项，并且选择类型多选
                mDataList.add(mCheckAllData); //如果最大选择值，mMaxSelCounter为1，则不需要选择全部
                mDataList.addAll(data);
            } else {
                mDataList.addAll(data);
            }
        }
        if (null == mCheckedList) {
            mCheckedList = new ArrayList<CommonData>();
        }
        // Unlike the constructor, this appends the first item even when the selection already
        // holds entries.
        if (isDefaultSelectFirst && !ListUtils.isEmpty(data)) { //是否默认选择第一个
            mCheckedList.add(data.get(0));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemResourceId() {
        return R.layout.common_data_item;
    }

    @Override
    public View getItemView(int position, View view, ViewHolder holder) {
        final ImageView icon = (ImageView) holder.getView(R.id.icon);
        final TextView title = (TextView) holder.getView(R.id.title);
        final CommonData commonData = mDataList.get(position);

        title.setText(commonData.name);
        if (mCheckedList.contains(commonData)) { // 如果该项在已选中的列表里
            title.setTextColor(mContext.getResources().getColor(R.color.filter_listview_item_checked));
            icon.setImageResource(R.drawable.common_data_checkbox_checked);
        } else {
            title.setTextColor(mContext.getResources().getColor(R.color.filter_listview_item_normal));
            icon.setImageResource(R.drawable.common_data_checkbox_nor);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a selected "全部" clears everything. Otherwise the selection becomes every
                // row, "全部" included, with no cap check, since that row exists only when the cap
                // is 9999.
                if(commonData.code.equals("-2")){ //如果点击了全选
                    if (mCheckedList.contains(commonData)) {
                        mCheckedList.clear();
                    } else {
                        mCheckedList.clear();
                        for (CommonData commonData : mDataList) {
                            mCheckedList.add(commonData);
                        }
                    }
                }else{
                    if (mCheckedList.contains(commonData)) {
                        // In single choice, tapping the one selected row leaves it selected; it
                        // goes only when another row replaces it.
                        if (mMaxSelCounter == 1) {// 只能单选
                            if (mCheckedList.size() != 1) { // 若有选中，则不能反选
                                mCheckedList.remove(commonData);
                            }
                        } else {
                            mCheckedList.remove(commonData);
                        }
                        // Any deselection also drops "全部", since not every row is selected any
                        // more.
                        mCheckedList.remove(mCheckAllData); // 取消选中“全部”
                    } else {
                        if ((mMaxSelCounter > 0)) {// 限制选择数量
                            if (mMaxSelCounter == 1) { // 只能单选
                                mCheckedList.clear();
                                mCheckedList.add(commonData);
                            } else {
                                // The count includes a selected "全部" entry. On reaching the cap,
                                // the tap is refused with a toast and nothing is redrawn.
                                if (mCheckedList.size() == mMaxSelCounter) {
                                    showToast(mStatType, mMaxSelCounter);
                                    return;
                                }
                                mCheckedList.add(commonData);

                                //如果listView的数据和选择全部的数据一样多的话，则调用全选的函数
                                if (mDataList.contains(mCheckAllData) && (mDataList.size() == mCheckedList.size() + 1)) {
                                    mCheckedList.add(mCheckAllData);
                                }

                            }
                        } else {// 不限制选择项
                            // Without a cap the "全部" row is never present, so there is nothing to
                            // keep in step.
                            mCheckedList.add(commonData);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public ArrayList<CommonData> getSelectedList() {
        return mCheckedList;
    }

    /**
     * Builds the over-limit message by formatting item_check_error with the cap and a noun chosen
     * by statType. Unknown types fall back to the generic item string.
     */
    public void showToast(int statType, int maxCounter) {
        String arg = null;
        switch (statType) {
            case Constants.StatsType.COURSE_DEPARTMENT:
                arg = mContext.getResources().getString(R.string.department);
                break;
            case Constants.StatsType.COURSE_MAJOR:
                arg = mContext.getResources().getString(R.string.major);
                break;
            case Constants.StatsType.COURSE_GRADE:
                arg = mContext.getResources().getString(R.string.grade);
                break;
            default:
                arg = mContext.getResources().getString(R.string.item);
                break;
        }
        arg = mContext.getResources().getString(R.string.item_check_error, maxCounter, arg);
        Boast.makeText(mContext, arg, Toast.LENGTH_SHORT).show();
    }
}
