/*
 * Binds each StageEvaluate in the adapter's list to a row built from the stage evaluation layout.
 * It copies the item's name, course name, start date and end date into four text views.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.survey.R;
import com.symedor.survey.entity.StageEvaluateList;

import java.util.ArrayList;

public class StageEvaluationAdapter extends SimpleBaseAdapter<StageEvaluateList.StageEvaluate>
{

    public StageEvaluationAdapter(Context ctx, ArrayList<StageEvaluateList.StageEvaluate> datas)
    {
        super(ctx, datas);
    }

    @Override
    public int getItemResourceId()
    {
        return R.layout.teacher_evaluation_stage_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder)
    {
        // The item is taken from mDataList at the row position, and the four text views are looked
        // up by id through the holder. The convertView that was passed in is returned once its
        // text is set.
        StageEvaluateList.StageEvaluate evaluate = mDataList.get(position);

        TextView nameText = (TextView)holder.getView(R.id.name_text);
        TextView coursenameText = (TextView)holder.getView(R.id.coursename_text);
        TextView endtimeText = (TextView)holder.getView(R.id.endtime_text);
        TextView starttimeText = (TextView)holder.getView(R.id.starttime_text);

        nameText.setText(evaluate.name);
        coursenameText.setText(evaluate.coursename);
        starttimeText.setText(evaluate.startdate);
        endtimeText.setText(evaluate.enddate);

        return convertView;
    }
}
