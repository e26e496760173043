/*
 * Binds a list of items to rows of one layout. getView inflates a row only when the list has no
 * recycled view to give. It tags the new row with a ViewHolder, so later calls take the holder
 * back from the tag, and then lets the subclass's getItemView fill the row for that position.
 */
package com.symedor.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of one row layout. Subclasses give the layout and bind a row through its ViewHolder. A
 * null list shows no rows.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<T> mDataList;

	public SimpleBaseAdapter(Context context, ArrayList<T> data) {
		this.mContext = context;
		// A null list at construction becomes an empty one, but updateData can still set null,
		// which getCount reads as zero rows.
		this.mDataList = data == null ? new ArrayList<T>() : data;
	}

	public abstract int getItemResourceId();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	public void updateData(ArrayList<T> data) {
		this.mDataList = data;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent for its layout params but not attached, since the
			// AdapterView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(getItemResourceId(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	/**
	 * Finds the row's views once and keeps them by id.
	 */
	public static class ViewHolder {
		private SparseArray<View> mViews = new SparseArray<View>();
		private View mConvertView;

		public ViewHolder(View convertView) {
			this.mConvertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View view = mViews.get(id);
			if (view == null) {
				view = mConvertView.findViewById(id);
				// A missing id caches null, which reads as not found, so the search runs again on
				// the next call.
				mViews.put(id, view);
			}
			return (V) view;
		}
	}

}
