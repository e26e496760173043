/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as
 * ResultEvaluateList.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.ResultEvaluateList;

public class GetEvaluationListTask extends BaseGetContentTask {

	public GetEvaluationListTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return ResultEvaluateList.class;
	}

}
