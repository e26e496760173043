/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as
 * TemplateEntity.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.TemplateEntity;

public class CheckTemplateVersionTask extends BaseGetContentTask {

	public CheckTemplateVersionTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return TemplateEntity.class;
	}
}
