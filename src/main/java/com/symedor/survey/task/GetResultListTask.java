/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as ResultList.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.ResultList;

public class GetResultListTask extends BaseGetContentTask {

	public GetResultListTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return ResultList.class;
	}
	
}
