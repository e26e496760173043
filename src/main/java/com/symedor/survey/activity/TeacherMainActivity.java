/*
 * Hosts the main tabbed screen and chooses its tab set from the user's role: admins get five tabs
 * including results, teachers get four. The custom action-bar title shows the tab name on most
 * tabs. On tab 1 it shows a term instead and opens a popup term picker when tapped. Term names are
 * loaded in the background, first from a cache keyed by the terms URL and, if that is empty, from
 * the network. The loaded data lands in terms_list and list, which the picker reads later. A
 * picked term is stored in shared preferences and in term_sel, and then all tabs are rebuilt.
 */
package com.symedor.survey.activity;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.common.util.MetadataUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.adapter.TermListAdapter;
import com.symedor.survey.entity.TermsList;
import com.symedor.survey.entity.TermsList.Terms;
import com.symedor.survey.fragment.EvaluationFragment;
import com.symedor.survey.fragment.ImmediateEvaluationFragment;
import com.symedor.survey.fragment.ResultFragment;
import com.symedor.survey.fragment.SettingFragment;
import com.symedor.survey.fragment.TaskFragment;
import com.symedor.survey.task.GetTermsTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.TemplateUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;

public class TeacherMainActivity extends BaseMainActivity {
	/**
	 * A one-element array holding the term shown on tab 1, set on every visit to that tab and on
	 * every pick. It is public static, so it outlives this instance.
	 */
	public static String[] term_sel;// 学期筛选改变选择
	private String[] mTabNames = null;
	private FragmentTabHost mTabHost;
	private TextView mTitleView;
	private ImageButton mResultBtn;// 分析按钮
	private ImageButton mScanBtn;
	private int mTabIndex = 0;
	/**
	 * Index-aligned with DRAWABLE_ADMIN and the tabs_admin names; the tab ids are these indices,
	 * so admin tab 3 is ResultFragment.
	 */
	private static final Class<?>[] FRAGMENT_ADMIN = { TaskFragment.class, EvaluationFragment.class,
			ImmediateEvaluationFragment.class, ResultFragment.class, SettingFragment.class };
	private static final int[] DRAWABLE_ADMIN = { R.drawable.tab_task, R.drawable.tab_evaluation, R.drawable.tab_immediate,
			R.drawable.tab_result, R.drawable.tab_setting };
	// 弹出
	private ListView term_lv;
	/**
	 * Fallback term, used when no cached term is flagged current and no term has been saved.
	 */
	private String term_item = "2015-2016-1";
	private String url;
	private SharedPreferences mSharedPreferences = null;
	private View view;
	private PopupWindow popupWindow;
	/**
	 * Term names shown in the popup; it starts empty and is replaced whenever a cache or network
	 * load succeeds.
	 */
	private ArrayList<String> list = null;
	private TermsList terms_list = null;
	
	private Class<?>[] mFragments;
	private int[] mTabDrawables;
	
	/**
	 * The teacher set has no ResultFragment, so index 3 here is SettingFragment; the result-button
	 * check therefore also requires admin.
	 */
	private static final Class<?>[] FRAGMENT_TEACHER = { TaskFragment.class, EvaluationFragment.class,
			ImmediateEvaluationFragment.class,  SettingFragment.class };
	private static final int[] DRAWABLE_TEACHER = { R.drawable.tab_task, R.drawable.tab_evaluation, R.drawable.tab_immediate,
			 R.drawable.tab_setting };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		if(SurveyApplication.isAdmin()){
			mFragments = FRAGMENT_ADMIN;
			mTabDrawables = DRAWABLE_ADMIN;
			mTabNames = mContext.getResources().getStringArray(R.array.tabs_admin);
		}else{
			mFragments = FRAGMENT_TEACHER;
			mTabDrawables = DRAWABLE_TEACHER;
			mTabNames = mContext.getResources().getStringArray(R.array.tabs_teacher);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.teacher_title_bar);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		setContentView(R.layout.activity_teacher_main);

		mTitleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
		mTitleView.setText(mTabNames[0]);
		mScanBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.tz_zxing);
		mResultBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.result_btn);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		// The same URL serves both as the cache key and as the network request, so a successful
		// fetch and a later cache read refer to the same entry.
		String[] params = new String[] { "3", "2", MetadataUtils.getMetadata(mContext, Constants.CHANNEL), "3",
				MetadataUtils.getMetadata(mContext, Constants.CHANNEL) };
		url = UrlUtils.getUrlWithParams(Constants.Url.GET_TERMS, params);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The load runs asynchronously, so terms_list may still be null when tab 1 is first
		// chosen; the tab listener retries in that case.
		new LoadCacheTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url);

		list = new ArrayList<String>();
		// Each tab id is its index as a string, which the change listener parses back into
		// mTabIndex.
		for (int i = 0; i < mFragments.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("key", "Simple" + i);
			TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i)).setIndicator(getTabSpecView(i));
			mTabHost.addTab(tabSpec, mFragments[i], bundle);
		}
		// The change listener is attached only afterwards, so this first selection does not run
		// it. The title was already set from mTabNames[0], and both buttons keep their layout
		// visibility.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mTabIndex = Integer.parseInt(tabId);
				// Index 1 is EvaluationFragment in both tab sets, and it is the only tab whose
				// title shows a term.
				if (mTabIndex == 1) {
					// This flag stays true until the user picks a term in the popup, which sets it
					// false.
					boolean first = mSharedPreferences.getBoolean("first", true);
					// Until the user picks a term, the title uses the current term from the cached
					// list. If several are flagged, the last one wins. If none is flagged, the
					// previous term is kept (the default term on the first visit).
					if (first) {
						if (terms_list != null && !ListUtils.isEmpty(terms_list.data)) {
							ArrayList<Terms> terms = terms_list.data;
							for (int i = 0; i < terms.size(); i++) {
								if (terms.get(i).iscurrent) {
									term_item = terms.get(i).name;
								}
							}
						} else {
							// No cached terms yet: show the default term and retry the load so the
							// popup has entries later.
							term_item = "2015-2016-1";
							new LoadCacheTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url);
						}
					} else {
						// After a pick, the saved term is used, or the default if none is stored.
						term_item = mSharedPreferences.getString("term_item", "2015-2016-1");
					}
					mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switchdown, 0);
					mTitleView.setText(term_item);
					term_sel = new String[] { mTitleView.getText().toString() };
					// setOnClickListener makes the title clickable again after another tab turned
					// that off with setClickable(false).
					mTitleView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPop(v);
						}
					});

				} else {
					mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTitleView.setText(mTabNames[mTabIndex]);
					mTitleView.setClickable(false);
				}
				// The result button appears only for admins on tab 3, where ResultFragment sits;
				// the scan button appears only on tab 0.
				if (SurveyApplication.isAdmin() && mTabIndex == 3) {
					mResultBtn.setVisibility(View.VISIBLE);
				} else {
					mResultBtn.setVisibility(View.GONE);
				}
				if (mTabIndex == 0) {
					mScanBtn.setVisibility(View.VISIBLE);
				} else {
					mScanBtn.setVisibility(View.GONE);
				}
			}
		});
		mScanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MipcaActivityCapture.class);
				startActivity(intent);

			}
		});
		// 分析按钮
		mResultBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// No entity extra is passed, so TeacherFilterActivity runs in admin mode with the
				// admin filter and the generic title.
				intent.setClass(mContext, TeacherFilterActivity.class);
				startActivity(intent);
			}
		});

		// 下载模板
		TemplateUtils.download(this);
	}

	@Override
	protected void updateFragment() {
		((TaskFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag())).update(Constants.SURVEY_TYPE_ALL);
	}

	/**
	 * Builds a tab indicator from the icon and name at the same index in the active arrays.
	 */
	private View getTabSpecView(int i) {
		View view = View.inflate(this, R.layout.tabspec_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView textView = (TextView) view.findViewById(R.id.text);
		imageView.setImageResource(mTabDrawables[i]);
		textView.setText(mTabNames[i]);
		return view;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean fromPush = intent.getBooleanExtra("fromPush", false);
		// Push intents switch to the task tab first. The 500 ms delay lets FragmentTabHost's
		// asynchronous transaction attach the fragment before updateFragment looks it up by tag.
		if (fromPush) {
			mTabHost.setCurrentTab(0);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateFragment();
				}
			}, 500);
		}
	}

	/**
	 * Shows the term list in a popup under the title, with the row matching the current title
	 * highlighted. The title arrow points up while the popup is open and back down on dismiss.
	 */
	public void showPop(View v) {
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switchup, 0);
		view = LayoutInflater.from(mContext).inflate(R.layout.popup_title, null);
		term_lv = (ListView) view.findViewById(R.id.term_lv);
		// 没有缓存时使用网络加载的学期列表
		if (terms_list != null && !ListUtils.isEmpty(terms_list.data)) {
			list = getTextList(terms_list.data);
		}
		final TermListAdapter adapter = new TermListAdapter(mContext, list);
		String currentTerm = mTitleView.getText().toString();
		// A title that is not in the list yields index 0. For example, list [A, B] and title C
		// highlight row A.
		int i = getIndex(list, currentTerm);
		adapter.setSelectIndex(i);
		term_lv.setAdapter(adapter);
		popupWindow = new PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT);
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int popupWidth = view.getMeasuredWidth();
		int[] location = new int[2];
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_list_bg));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		v.getLocationOnScreen(location);
		// The popup's x is the view's left edge, minus a third of the popup width, plus a quarter
		// of the view width. With left 100, popup width 300 and view width 200, x = 100 - 100 + 50
		// = 50. Its y is just below the view.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth / 3 + v.getWidth() / 4,
				location[1] + v.getHeight());
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switchdown, 0);
			}
		});

		term_lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Saving first=false makes later visits to tab 1 use this stored term instead of
				// the cached current term.
				term_item = list.get(position);
				term_sel = new String[] { term_item };
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putBoolean("first", false);
				mEditor.putString("term_item", term_item);
				mEditor.commit();
				mTabHost.setCurrentTab(1);
				// All tabs are torn down and re-added, so their fragments are created anew after
				// term_sel has changed.
				mTabHost.clearAllTabs();
				for (int i = 0; i < mFragments.length; i++) {
					Bundle bundle = new Bundle();
					bundle.putString("key", "Simple" + i);
					TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i)).setIndicator(getTabSpecView(i));
					mTabHost.addTab(tabSpec, mFragments[i], bundle);
					mTabHost.setCurrentTab(1);
					mTitleView.setText(term_item);
					adapter.setSelectIndex(position);
					adapter.notifyDataSetChanged();
				}
				// Dismissing runs the dismiss listener, which turns the title arrow back down.
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Returns the position of the first exact match, or 0 for an empty name, a null or empty list,
	 * or no match.
	 */
	private static int getIndex(ArrayList<String> terms, String name) {
		if (TextUtils.isEmpty(name) || terms == null || terms.size() == 0) {
			return 0;
		}
		for (int i = 0; i < terms.size(); i++) {
			if (terms.get(i).equals(name)) {
				return i;
			}
		}
		return 0;
	}

	private ArrayList<String> getTextList(ArrayList<Terms> result) {
		ArrayList<String> text_list = new ArrayList<String>();
		for (Terms terms : result) {
			text_list.add(terms.name);
		}
		return text_list;
	}

	/**
	 * Reads the cached terms JSON on a worker thread and parses it into terms_list. On the main
	 * thread it then fills list, or starts a network fetch when nothing usable was cached.
	 */
	private class LoadCacheTask extends MyAsyncTask<String, Void, ArrayList<Terms>> {
		@Override
		protected ArrayList<Terms> doInBackground(String... params) {
			String content = SurveyApplication.getCacheDAO().getContent(UrlUtils.getUrlKey(params[0]));
			// A parse that fails leaves terms_list null, which the tab listener treats the same as
			// no cache.
			terms_list = GsonUtils.getEntity(content, TermsList.class);
			return terms_list != null ? terms_list.data : null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<Terms> result) {
			super.onPostExecute(result);
			// A null or empty cached result triggers a network fetch of the same URL. Its failure
			// and progress callbacks do nothing, so list keeps its previous contents if the fetch
			// fails.
			if (ListUtils.isEmpty(result)) {
				new GetTermsTask(mContext, new ResponseListener() {
					@Override
					public void onProgressUpdate(String value) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(String content) {
						TermsList fetched = GsonUtils.getEntity(content, TermsList.class);
						// Only a parsed response whose result is "ok" replaces the popup list.
						if (fetched != null && "ok".equals(fetched.result)) {
							terms_list = fetched;
							list = getTextList(fetched.data);
						}
					}

					@Override
					public void onFail(Exception e) {
					}
				}).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url);
			} else {
				list = getTextList(result);
			}
		}
	}

}
