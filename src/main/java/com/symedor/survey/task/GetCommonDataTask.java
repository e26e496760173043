/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as
 * CommonDataList.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.CommonDataList;

public class GetCommonDataTask extends BaseGetContentTask {

	public GetCommonDataTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return CommonDataList.class;
	}
}
