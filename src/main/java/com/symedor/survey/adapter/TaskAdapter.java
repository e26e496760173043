/*
 * Fills task rows with a task's name, semester, creator, start time and end time. It also decides
 * whether the row's arrow image shows, using the type string fixed when the adapter is built.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.survey.R;
import com.symedor.survey.entity.TaskList;

import java.util.ArrayList;

public class TaskAdapter extends SimpleBaseAdapter<TaskList.Task>
{
    /**
     * Type code given by the caller. Only the value "1" changes the arrow rule in getItemView.
     */
    private String mType = null;

    public TaskAdapter(Context activity, String type, ArrayList<TaskList.Task> datas)
    {
        super(activity, datas);
        mType = type;
    }

    @Override
    public int getItemResourceId()
    {
        return R.layout.teacher_task_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder)
    {
        TaskList.Task task = mDataList.get(position);

        final TextView nameText = (TextView)holder.getView(R.id.name_text);
        final ImageView arraw = (ImageView)holder.getView(R.id.arraw);
        TextView terms = (TextView)holder.getView(R.id.term_text);
        TextView createuser = (TextView)holder.getView(R.id.createuser_text);
        TextView starttime = (TextView)holder.getView(R.id.starttime_text);
        TextView endtime = (TextView)holder.getView(R.id.endtime_text);

        nameText.setText(task.name);
        terms.setText(task.semester);
        createuser.setText(task.createuser);
        starttime.setText(task.starttime);
        endtime.setText(task.endtime);

        // With type "1", the arrow shows only when the task has a result address, so a task whose
        // resulturl is null or "" hides it. Any other type always shows the arrow. Both branches
        // set visibility on every bind, so a row view that is handed back in cannot keep the
        // previous task's setting.
        if (mType.equals("1"))
        {
            arraw.setVisibility(TextUtils.isEmpty(task.resulturl)
                    ? View.GONE
                    : View.VISIBLE);
        }
        else
        {
            arraw.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
