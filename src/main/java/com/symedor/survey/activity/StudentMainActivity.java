/*
 * Main screen for students: a custom action bar with a menu button and a scan button, a sliding
 * menu that opens from the left, and a TaskFragment placed in the content frame. The fragment is
 * told to show all survey types. It is rebuilt on creation and again when a new intent arrives
 * flagged as coming from a push.
 */
package com.symedor.survey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.fragment.TaskFragment;

public class StudentMainActivity extends BaseMainActivity {
	
    private TextView mTitleView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
		// set the Above View
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom bar layout supplies the home icon, scan button and title views looked up
		// below.
		getSupportActionBar().setCustomView(R.layout.student_title_bar);

		ActionBar actionBar=getSupportActionBar();
		ImageView home=(ImageView)actionBar.getCustomView().findViewById(R.id.home);
		ImageButton zxing=(ImageButton)actionBar.getCustomView().findViewById(R.id.zxing);
		home.setOnClickListener(mOnClickListener);
		zxing.setOnClickListener(mOnClickListener);
		
		mTitleView=(TextView)actionBar.getCustomView().findViewById(R.id.title);
		// The title is the first entry of the tabs_teacher string array.
		mTitleView.setText(getResources().getStringArray(R.array.tabs_teacher)[0]);
		
		// set the content view
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The layout has to be in place before updateFragment, because the fragment goes into
		// R.id.content_frame.
		setContentView(R.layout.content_frame);
        updateFragment();
    }
    
    /**
     * One listener shared by both action bar buttons, which tells them apart by view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home:
				// The home icon calls toggle() to open or close the sliding menu.
				toggle();
				break;
			case R.id.zxing:
				// The scan button opens MipcaActivityCapture.
				Intent zxingintent=new Intent(StudentMainActivity.this,MipcaActivityCapture.class);
				startActivity(zxingintent);
				break;

			default:
				break;
			}
		}
	};

    @Override
    protected void updateFragment() {
        // Each call builds a new TaskFragment with surveyType set to all and swaps it in,
        // discarding the one already shown.
        Bundle bundle = new Bundle();
        bundle.putString("surveyType", Constants.SURVEY_TYPE_ALL);
        Fragment fragment = new TaskFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying fromPush=true rebuild the list; other new intents leave the
        // current fragment as it is.
        boolean fromPush = intent.getBooleanExtra("fromPush", false);
        if (fromPush) {
            updateFragment();
        }
    }
    
   
}
