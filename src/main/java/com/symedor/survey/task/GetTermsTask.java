/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as BaseEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.BaseEntity;

public class GetTermsTask extends BaseGetContentTask {

	public GetTermsTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return BaseEntity.class;
	}
}
