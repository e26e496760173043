/*
 * Fetches by GET through the cached parent flow and accepts only replies that parse as
 * UniversityList.
 */
package com.symedor.survey.task;

import android.content.Context;

import com.symedor.survey.entity.UniversityList;

public class GetUniversitiesTask extends BaseGetContentTask {

	public GetUniversitiesTask(Context context, ResponseListener mListener) {
		super(context, mListener);
	}

	@Override
	public Class<?> getContentEntity() {
		return UniversityList.class;
	}
}
