/*
 * A two-option tab strip: it inflates widget_slidetab into this LinearLayout and attaches one
 * listener to both text views. A tap marks the tapped side as selected (0 left, 1 right) by
 * swapping the green and white bottom drawables and the selected and normal text colors. It then
 * reports the index to an optional OnTabClickListener. No method sets the selection in code, so
 * the layout's own styling shows until the first tap and getSelectedIndex returns 0 until then.
 */
package com.symedor.survey.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symedor.survey.R;

public class CompareTypeTab extends LinearLayout {
	private Context mContext = null;
	private TextView mLeftText;
	private TextView mRightText;
	private Drawable mWhiteBottom;
	private Drawable mGreenBottom;

	private int mTextNorColor;
	private int mTextSelColor;

	private int mSelectedIndex = 0;
	private OnTabClickListener mTabClickListener = null;

	public CompareTypeTab(Context context) {
		super(context);
		mContext = context;
		// Drawables and colors load after setUpView; this order works because the listener reads
		// them only when a tab is clicked.
		setUpView();
		mWhiteBottom = getResources().getDrawable(
				R.drawable.tabstrip_split_white);
		mGreenBottom = getResources().getDrawable(R.drawable.tabstrip_split);

		mTextNorColor = getResources()
				.getColor(R.color.pagersliding_textcolor);
		mTextSelColor = getResources().getColor(
				R.color.pagersliding_textcolor_sel);
	}

	public CompareTypeTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setUpView();
		mWhiteBottom = getResources().getDrawable(
				R.drawable.tabstrip_split_white);
		mGreenBottom = getResources().getDrawable(R.drawable.tabstrip_split);

		mTextNorColor = getResources()
				.getColor(R.color.pagersliding_textcolor);
		mTextSelColor = getResources().getColor(
				R.color.pagersliding_textcolor_sel);
	}

	private void setUpView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_slidetab, this);
		mLeftText = (TextView) findViewById(R.id.text1);
		mRightText = (TextView) findViewById(R.id.text2);

		// mListener is a field initializer, so it is already assigned when the constructors reach
		// this call.
		mLeftText.setOnClickListener(mListener);
		mRightText.setOnClickListener(mListener);
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mTabClickListener = listener;
	}

	public interface OnTabClickListener {
		void onClick(int selectedIndex);
	}

	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than the left text is treated as the right tab.
			if (v == mLeftText) {
				mSelectedIndex = 0;
				mLeftText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, mGreenBottom);
				mRightText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, mWhiteBottom);
				mLeftText.setTextColor(mTextSelColor);
				mRightText.setTextColor(mTextNorColor);

			} else {
				mSelectedIndex = 1;
				mLeftText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, mWhiteBottom);
				mRightText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, mGreenBottom);
				mLeftText.setTextColor(mTextNorColor);
				mRightText.setTextColor(mTextSelColor);

			}

			// Fires on every tap, including a tap on the tab that is already selected.
			if (mTabClickListener != null) {
				mTabClickListener.onClick(mSelectedIndex);
			}
		}
	};
}
