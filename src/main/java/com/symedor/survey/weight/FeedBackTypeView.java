/*
 * A toggleable feedback-category tile inflated from widget_feedback_type_view. In the normal look
 * it shows its own icon on the normal background; in the checked look it shows a shared check icon
 * on the selected background. Taps on the root, title or icon area flip mChecked, restyle the tile
 * and report the new state to an optional OnClicklistener. setChecked restyles without notifying.
 * init(iconId, title) supplies the icon and title and resets the tile to unchecked.
 */
package com.symedor.survey.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symedor.survey.R;

public class FeedBackTypeView extends RelativeLayout {
	private Context mContext = null;

	private ImageView mIcon;
	private ViewGroup mIconView;
	private TextView mTitleView;
	private ViewGroup mRootview;

	private int mIconId;
	private String mTitle;
	private boolean mChecked = false;
	private OnClicklistener mOnClicklistener = null; 
  
	
	public FeedBackTypeView(Context context) {
		super(context);
		mContext = context;
		setUpView();
	}

	public FeedBackTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setUpView(); 
	}
	
	public void setChecked(boolean checked){
		mChecked=checked;
		setBackground();
	}
	
	/**
	 * Overload taking the custom OnClicklistener; it does not replace View's own click listener,
	 * and the inner views keep mListener.
	 */
	public void setOnClickListener(OnClicklistener listener){
		mOnClicklistener=listener;
	}
	
	private void setUpView() {
	  // With a null parent, the layout root's layout_ attributes are not applied when it is added
	  // to this view.
	  View myView= LayoutInflater.from(mContext).inflate(R.layout.widget_feedback_type_view, null);
	  addView(myView);
	  
		mRootview=(ViewGroup)findViewById(R.id.root_view);
		mIconView = (ViewGroup) findViewById(R.id.icon_view);
		mIcon = (ImageView) findViewById(R.id.icon);
		mTitleView = (TextView) findViewById(R.id.title);

		mRootview.setOnClickListener(mListener);
		mTitleView.setOnClickListener(mListener);
		mIconView.setOnClickListener(mListener);
		
	}
 
	public void init(int iconId, String title) {
		// init() restyles again after the icon and title are stored, so the icon set in this first
		// pass is replaced.
		setBackground();
		mIconId = iconId;
		mTitle = title;
		init();
	}

	public void init() {
		mIcon.setImageResource(mIconId);
		mTitleView.setText(mTitle);
		mChecked=false;
		setBackground();
	}

	public void setBackground() {
		if (mChecked) {
			mRootview.setBackgroundResource(R.drawable.feedback_type_btn_sel);
			// Setting a background resource can apply the drawable's padding, so padding is zeroed
			// straight after it.
			mRootview.setPadding(0, 0, 0, 0);
			mIconView.setBackgroundColor(mContext.getResources().getColor(
					R.color.feedback_type_bg_sel));
			mIcon.setImageResource(R.drawable.feedback_type_selected);
		} else {
			mRootview.setBackgroundResource(R.drawable.feedback_type_btn_nor);
			mRootview.setPadding(0, 0, 0, 0);
			mIconView.setBackgroundColor(mContext.getResources().getColor(R.color.feedback_type_bg_nor));
			mIcon.setImageResource(mIconId);

		}
	}

	View.OnClickListener mListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flips the state and applies the same styling as setBackground inline before
			// notifying.
			if (mChecked) {
				mChecked=false;
				mRootview.setBackgroundResource(R.drawable.feedback_type_btn_nor);
				mRootview.setPadding(0, 0, 0, 0);
				mIconView.setBackgroundColor(mContext.getResources().getColor(
						R.color.feedback_type_bg_nor));
				mIcon.setImageResource(mIconId);
			} else {
				mChecked=true;
				mRootview.setBackgroundResource(R.drawable.feedback_type_btn_sel);
				mRootview.setPadding(0, 0, 0, 0);
				mIconView.setBackgroundColor(mContext.getResources().getColor(
						R.color.feedback_type_bg_sel));
				mIcon.setImageResource(R.drawable.feedback_type_selected);
			}
			if (mOnClicklistener != null) {
				mOnClicklistener.onClick(mChecked);
			}
			}
	};
	
	public interface OnClicklistener{
		void onClick(boolean checked);
	}
}
