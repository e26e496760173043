/*
 * Posts the caller's form fields together with the common parameters, and succeeds only when the
 * reply parses as BaseEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.BaseEntity;

import java.util.HashMap;

public class SetPublishDateTask extends BasePostUrlTask {

	public SetPublishDateTask(Context context, HashMap<String, String> postParams, ResponseListener mListener) {
		super(context, postParams, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return BaseEntity.class;
	}
	
}
