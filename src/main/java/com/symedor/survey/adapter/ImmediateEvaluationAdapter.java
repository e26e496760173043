/*
 * Fills one list row per immediate-evaluation entry, using the layout named by getItemResourceId
 * and the text views that the holder returns for that row.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.survey.R;
import com.symedor.survey.entity.ImmediateEvaluationList;

import java.util.ArrayList;

public class ImmediateEvaluationAdapter extends SimpleBaseAdapter<ImmediateEvaluationList.ImmediateEvaluation>
{

    public ImmediateEvaluationAdapter(Context context, ArrayList<ImmediateEvaluationList.ImmediateEvaluation> list){
        super(context,list);
    }

    @Override
    public int getItemResourceId() {
        return R.layout.teacher_evaluation_immediate_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // mDataList is inherited from SimpleBaseAdapter, and position must index an existing entry
        // in it.
        ImmediateEvaluationList.ImmediateEvaluation evaluate=mDataList.get(position);
        String type = evaluate.getType();
        TextView nameView=(TextView)holder.getView(R.id.name_text);
        TextView statusView=(TextView)holder.getView(R.id.status_text);
        TextView rateView=(TextView)holder.getView(R.id.rate_text);
        TextView endTimeView=(TextView)holder.getView(R.id.endtime_text);
        TextView startTimeView=(TextView)holder.getView(R.id.starttime_text);
        TextView textview01 = (TextView)holder.getView(R.id.TextView01);
        
        // Type "0" labels the figure as a count of respondents, and any other type labels it as an
        // answer rate. A null type throws here.
        if(type.equals("0"))
        	textview01.setText("答题人数:");
        else
        	textview01.setText("答题率:");
        nameView.setText(evaluate.name);
        statusView.setText(evaluate.statename);

        startTimeView.setText(evaluate.startdate);
        endTimeView.setText(evaluate.enddate);
        // answerrate appears under whichever label the type picked, so this one field carries
        // either a count or a rate.
        rateView.setText(evaluate.answerrate);
        return convertView;
    }
}
