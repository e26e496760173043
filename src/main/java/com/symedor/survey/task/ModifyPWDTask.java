/*
 * Sends its request by GET through the cached parent flow and accepts only replies parsing as
 * BaseEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.BaseEntity;

public class ModifyPWDTask extends BaseGetContentTask {

	public ModifyPWDTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return BaseEntity.class;
	}
}
