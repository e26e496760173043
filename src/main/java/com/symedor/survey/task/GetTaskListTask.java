/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as TaskList.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.TaskList;

public class GetTaskListTask extends BaseGetContentTask {

	public GetTaskListTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return TaskList.class;
	}
}
