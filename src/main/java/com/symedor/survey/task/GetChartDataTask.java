/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as
 * ChartEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.ChartEntity;

public class GetChartDataTask extends BaseGetContentTask {

	public GetChartDataTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return ChartEntity.class;
	}
	
}
