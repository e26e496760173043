/*
 * Sends its request by GET through the cached parent flow and accepts only replies parsing as
 * LoginEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.LoginEntity;

public class LoginTask extends BaseGetContentTask {

	public LoginTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return LoginEntity.class;
	}
}
