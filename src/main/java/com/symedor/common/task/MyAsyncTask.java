package com.symedor.common.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * AsyncTask with one more executor for downloads; THREAD_POOL_EXECUTOR and SERIAL_EXECUTOR come
 * from AsyncTask.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Downloads run here, so they do not hold up the threads of THREAD_POOL_EXECUTOR.
	 */
	public static final Executor DOWNLOAD_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(2);

}
