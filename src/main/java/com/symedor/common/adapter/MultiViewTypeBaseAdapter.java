package com.symedor.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter with several row layouts. Subclasses give getItemViewType, the layout of each type,
 * getView, and bind a row through its ViewHolder. A null list shows no rows.
 */
public abstract class MultiViewTypeBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<T> mDataList;
	private int mViewTypeCount;

	public MultiViewTypeBaseAdapter(Context context, ArrayList<T> data, int viewTypeCount) {
		this.mContext = context;
		this.mDataList = data;
		this.mViewTypeCount = viewTypeCount;
	}

	public abstract int getItemResourceId(int type);

	public abstract View getItemView(int position, View convertView, ViewHolder holder, int type);

	public void updateData(ArrayList<T> data) {
		this.mDataList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return mViewTypeCount;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Finds the row's views once and keeps them by id; an inner class, since callers name it through the adapter.
	 */
	public class ViewHolder extends SimpleBaseAdapter.ViewHolder {
		public ViewHolder(View convertView) {
			super(convertView);
		}
	}

}
