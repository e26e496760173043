/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as
 * CheckVerEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.CheckVerEntity;

public class CheckVersionTask extends BaseGetContentTask {

	public CheckVersionTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return CheckVerEntity.class;
	}
}
