/*
 * Fills each evaluation row with name, class, answer rate and term. It also labels the rate
 * according to which questionnaire ids are set.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.survey.R;
import com.symedor.survey.entity.ResultEvaluateList.Evaluate;

import java.util.ArrayList;

public class EvaluationAdapter extends SimpleBaseAdapter<Evaluate> {
    public EvaluationAdapter(Context context, ArrayList<Evaluate> data) {
        super(context, data);
    }

    @Override
    public int getItemResourceId() {
        return R.layout.teacher_evaluation_item;
    }

    @Override
    public View getItemView(int position, View view, ViewHolder holder) {
        Evaluate evaluate = mDataList.get(position);
        final TextView nameTextView = holder.getView(R.id.name_text);
        final TextView classTextView = holder.getView(R.id.class_text);
        final TextView answerrateTextView = holder.getView(R.id.rate_text);
        final TextView answerratelabelTextView = holder.getView(R.id.rate_label);
        final TextView termTextView = holder.getView(R.id.semester_text);

        nameTextView.setText(evaluate.name);
        classTextView.setText(evaluate.classname);
        // The answer rate is shown as the entity holds it, with no formatting.
        answerrateTextView.setText(evaluate.answerrate);
        termTextView.setText(evaluate.term);
        String tsqid = evaluate.teachersqid;
        String ssqid = evaluate.studentsqid;
        // An empty teacher id gives the student label, even when the student id is empty too. Only
        // a missing student id gives the teacher label, and both ids present give the combined
        // label. For example, teachersqid null and studentsqid null show evaluation_rate_student.
        if (TextUtils.isEmpty(tsqid) || TextUtils.isEmpty(ssqid)) {
            if (TextUtils.isEmpty(tsqid)){
                answerratelabelTextView.setText(R.string.evaluation_rate_student);
            }else{
                answerratelabelTextView.setText(R.string.evaluation_rate_teacher);
            }
        }else{
            answerratelabelTextView.setText(R.string.evaluation_rate_all);
        }

        return view;
    }
}
