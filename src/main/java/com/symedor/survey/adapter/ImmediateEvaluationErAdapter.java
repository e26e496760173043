/*
 * Lists immediate evaluations in two row layouts and lets the user publish or withdraw each one.
 * getItemViewType picks the layout from the item's state. getView inflates or reuses a row and
 * passes its ViewHolder to getItemView, which fills the texts and wires the buttons. Tapping a row
 * toggles its operation bar; mCurrPosition tracks the one open row. Publish and withdraw go
 * through a confirm dialog to publishTask, which sends the request, writes a local state with
 * setResult and then calls onRefresh to reload the list from the server.
 */
package com.symedor.survey.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symedor.common.adapter.MultiViewTypeBaseAdapter;
import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.Boast;
import com.symedor.common.util.DialogUtils;
import com.symedor.common.util.DialogUtils.DialogCallBack;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.SetPubTimeActivity;
import com.symedor.survey.activity.TaskDetailActivity;
import com.symedor.survey.entity.BaseEntity;
import com.symedor.survey.entity.ImmediateEvaluationList;
import com.symedor.survey.task.GetEvaluationListTask;
import com.symedor.survey.task.PublishTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for immediate evaluations. Items in state "20" or "21" use the published layout
 * (TYPE_PUBLISHED); every other state uses the unpublished layout (TYPE_UNPUBLISHED).
 */
public class ImmediateEvaluationErAdapter extends
		MultiViewTypeBaseAdapter<ImmediateEvaluationList.ImmediateEvaluation> {
	/**
	 * View type codes returned by getItemViewType and mapped to layouts by getItemResourceId;
	 * ListView needs them to run from 0 to one less than the view type count.
	 */
	private static final int TYPE_PUBLISHED = 0;
	private static final int TYPE_UNPUBLISHED = 1;

	/**
	 * One spinner, built in the constructor and shared by every publish request this adapter
	 * sends.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Top icon for the publish button of the row being bound; each unpublished bind assigns it
	 * again, so it only has meaning inside getItemView.
	 */
	private Drawable draw;
	/**
	 * Activities are started through the fragment so that the SetPubTimeActivity result goes to
	 * the fragment's onActivityResult.
	 */
	private Fragment mFragment;

	public ImmediateEvaluationErAdapter(Context context, Fragment fragment,
			ArrayList<ImmediateEvaluationList.ImmediateEvaluation> list, int viewTypeCount) {
		super(context, list, viewTypeCount);
		this.mFragment = fragment;

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(mContext.getString(R.string.common_doing));
		// The dialog is cancelable, so back can close it while the request still runs;
		// dismissProgressDialog then finds it not showing and does nothing.
		mProgressDialog.setCancelable(true);
	}

	@Override
	public void updateData(ArrayList<ImmediateEvaluationList.ImmediateEvaluation> list) {
		super.updateData(list);
		// A position opened in the old list could point at a different item in the new one, so
		// every reload closes all rows.
		mCurrPosition = -1;
	}

	@Override
	public int getItemResourceId(int type) {
		// The published layout is the starting value, so any type besides the two constants also
		// gets it.
		int layoutId = R.layout.teacher_result_item_published;
		switch (type) {
		case TYPE_PUBLISHED:
			layoutId = R.layout.teacher_result_item_published;
			break;
		case TYPE_UNPUBLISHED:
			layoutId = R.layout.teacher_result_item_un_published;
			break;

		}
		return layoutId;
	}

	@Override
	public int getItemViewType(int position) {
		ImmediateEvaluationList.ImmediateEvaluation entity = mDataList.get(position);
		// Only "20" and "21" count as published. Any other value, including "23" and the "0"
		// written by setResult, falls to TYPE_UNPUBLISHED. A null state throws here.
		return (!entity.state.equals("21") && !entity.state.equals("20")) ? TYPE_UNPUBLISHED : TYPE_PUBLISHED;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both branches inflate the layout for the row's type and keep a ViewHolder in the view's
        // tag. A recycled convertView is taken to match, because ListView only offers a view back
        // for the type that getItemViewType gave it.
        int type = getItemViewType(position);

        View itemView;
        switch (type) {
            case TYPE_PUBLISHED: {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            getItemResourceId(type), parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                itemView = getItemView(position, convertView, holder, type);
                break;
            }
            default: {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            getItemResourceId(type), parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                itemView = getItemView(position, convertView, holder, type);
                break;
            }
        }

        return itemView;
    }

	//当前需要显示菜单项的View的position
	private int mCurrPosition = -1;
	@Override
	public View getItemView(final int position, View convertView, ViewHolder holder, int type) {
		final int index = position;
		final ImmediateEvaluationList.ImmediateEvaluation entity = mDataList.get(position);

		// Both row layouts contain two content blocks. This adapter shows the evaluation block and
		// hides the other one, which ResultAdapter uses.
		final ViewGroup contentView = (ViewGroup) holder.getView(R.id.eva_content_view);
		final ViewGroup contentView1 = (ViewGroup) holder.getView(R.id.content_view);
		contentView.setVisibility(View.VISIBLE);
		contentView1.setVisibility(View.GONE);
		ViewGroup operationView = (ViewGroup) holder.getView(R.id.operation_view);
		ImageView statusIcon = (ImageView) holder.getView(R.id.im_status_icon);
		statusIcon.setVisibility(View.GONE);
		TextView nameText = (TextView) holder.getView(R.id.eva_name_text);
		TextView status_text = (TextView) holder.getView(R.id.status_text);
		TextView starttime_text = (TextView) holder.getView(R.id.starttime_text);
		TextView endtime_text = (TextView) holder.getView(R.id.endtime_text);
		TextView rate_text = (TextView) holder.getView(R.id.rate_text);
		TextView textview01 = (TextView) holder.getView(R.id.TextView01);
		// Type "0" selects the first label text and any other type the second; rate_text shows
		// answerrate under both.
		String rate_type=entity.getType();
		if(rate_type.equals("0")){
			textview01.setText("答题人数:");
		}else{
			textview01.setText("答题率:");
		}


		TextView setPubTimeBtn = (TextView) holder.getView(R.id.set_pubtime_text);
		TextView detailBtn = (TextView) holder.getView(R.id.detail_text);
		// The label is set on every bind, so it replaces any text the layout defines.
		detailBtn.setText("查看结果");
		TextView cancelPubBtn = (TextView) holder.getView(R.id.cancel_pub_text);
		TextView pubBtn = (TextView) holder.getView(R.id.pub_text);
		TextView shareBtn = (TextView) holder.getView(R.id.set_shared_text);

		nameText.setText(entity.name);
		status_text.setText(entity.statename);
		starttime_text.setText(entity.startdate);
		endtime_text.setText(entity.enddate);
		rate_text.setText(entity.answerrate);

		detailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login token is appended with "&", so entity.url should already carry a query
				// string. For example, a url of "path?id=5" gives the base URL +
				// "path?id=5&token=" + token.
				String final_url = SurveyApplication.getBaseUrl() + entity.url + "&token=" + SurveyApplication.getLoginData().token;
				Intent intent = new Intent();
				intent.putExtra("url", final_url);
				intent.putExtra("title", entity.name);
				intent.setClass(mContext, TaskDetailActivity.class);
				mFragment.startActivity(intent);
			}
		});
		setPubTimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The request code SET_IM_PUBLISH_DATE lets the fragment tell this result apart
				// from others. ResultAdapter sends "resultad" in the same "name" extra, where this
				// adapter sends "evaluad".
				intent.putExtra("entity", entity);
				intent.putExtra("taskid", entity.guid);
				intent.putExtra("name", "evaluad");
				intent.setClass(mContext, SetPubTimeActivity.class);
				mFragment.startActivityForResult(intent, Constants.RequestCode.SET_IM_PUBLISH_DATE);
			}
		});

		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		// A visible bar closes (mCurrPosition -1) and a hidden one makes this row the open one.
		// notifyDataSetChanged rebinds every row, so a row that was open before closes.
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (operationView.getVisibility() == View.VISIBLE) {
					mCurrPosition = -1;
					notifyDataSetChanged();
				} else if (operationView.getVisibility() == View.GONE) {
					mCurrPosition = index;
					notifyDataSetChanged();
				}

			}
		});
		// Set on every bind, because the view may be recycled from a row that was open.
		if (mCurrPosition == position) {
			operationView.setVisibility(View.VISIBLE);
		} else {
			operationView.setVisibility(View.GONE);
		}
		switch (type) {
		case TYPE_PUBLISHED:
			cancelPubBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

							// The cast needs mContext to be an Activity. Confirming sends state
							// "0" for this guid.
							DialogUtils.dialogBuilder((Activity) mContext,
									mContext.getString(R.string.common_dialog_title),
									mContext.getString(R.string.un_publish_confirm),
									new DialogCallBack() {

										@Override
										public void onComplete() {
											publishTask(entity.guid, "0");
										}

										@Override
										public void onCancel() {

										}
									});
				}
			});
			break;
		case TYPE_UNPUBLISHED:
			statusIcon.setImageResource(R.drawable.task_no_pub);
			pubBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

							DialogUtils.dialogBuilder((Activity) mContext,
									mContext.getString(R.string.common_dialog_title),
									mContext.getString(R.string.publish_confirm),
									new DialogCallBack() {

										@Override
										public void onComplete() {
											// Confirming sends state "1"; on success publishTask
											// writes "20" locally.
											publishTask(entity.guid, "1");
									}
                                        @Override
									public void onCancel() {

										}
									});
						}
			});

			if("21".equals(entity.state)){
				draw = mContext.getResources().getDrawable(R.drawable.result_cancel_pub_nor);
			}else if("23".equals(entity.state)){
				// setOnClickListener above makes the button clickable again on each bind, so this
				// only disables it for a row in state "23".
				pubBtn.setClickable(false);
				draw = mContext.getResources().getDrawable(R.drawable.result_pub_nor);
				// mutate gives this drawable its own state, so the filter does not reach other
				// users of the same resource. A saturation of 0 draws the icon in gray, to match
				// the gray text.
				draw.mutate();
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
				draw.setColorFilter(cf);
				pubBtn.setTextColor(Color.GRAY);
			}else{
				draw=mContext.getResources().getDrawable(R.drawable.result_pub_nor);
				// Restores the normal text style, which a row recycled from state "23" would
				// otherwise keep gray.
				pubBtn.setTextAppearance(mContext, R.style.ListItemOperationText);
			}
			// setCompoundDrawables uses the bounds it is given, so the icon is sized here to its
			// minimum width and height.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			pubBtn.setCompoundDrawables(null, draw, null, null);
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Sends taskid and state ("1" to publish, "0" to withdraw) to IM_PUBLISH on the shared thread
	 * pool. The spinner is shown in onPreExecute and dismissed in both onPostExecute and onFail.
	 * Only a result of "ok" changes local data.
	 */
	private void publishTask(final String taskid, final String state) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taskid", taskid);
        params.put("state", state);

        new PublishTask(mContext, params, new ResponseListener() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(String content) {
                dismissProgressDialog();
                BaseEntity entity = GsonUtils.getEntity(content, BaseEntity.class);
                // For example, publishing guid "g1" with state "1" writes "20", so the row moves
                // to TYPE_PUBLISHED at its next bind, before the refresh returns.
                if (entity.result.equals("ok")) {
					// A publish is written as the published state "20", a withdrawal as "0".
					// onRefresh then replaces the list with server data that carries the real
					// state.
					setResult(taskid, "1".equals(state) ? "20" : state);
					onRefresh();
                    Boast.makeText(mContext, "1".equals(state)?R.string.publish_success:R.string.un_publish_success).show();
                }else{
                	// A reply whose result is not "ok" only shows the error text; the list is left
                	// as it was.
                	Boast.makeText(mContext, "1".equals(state)?R.string.publish_error:R.string.un_publish_error).show();
                }
            }

            @Override
            public void onProgressUpdate(String progress) {
            }

            @Override
            public void onFail(Exception e) {
                dismissProgressDialog();
                // A failed request shows the same error text as a rejected one and changes
                // nothing.
                Boast.makeText(mContext, "1".equals(state)?R.string.publish_error:R.string.un_publish_error).show();

            }
        }).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constants.Url.IM_PUBLISH);
    }

	/**
	 * Loads the immediate-evaluation list with no extra parameters and passes its data to
	 * updateData, which also closes any open row. A failed load does nothing, so the list keeps
	 * the state that setResult wrote.
	 */
	public void onRefresh() {
        String url = UrlUtils.getUrlWithParams(Constants.Url.GET_EVALUATION_IMMEDIATE, null);
        new GetEvaluationListTask(mContext, new ResponseListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String content) {
				ImmediateEvaluationList evaluateList = GsonUtils.getEntity(content, ImmediateEvaluationList.class);
				updateData(evaluateList.data);
            }

            @Override
            public void onProgressUpdate(String progress) {
            }

            @Override
            public void onFail(Exception e) {
            }
        }).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url);
    }


	private void showProgressDialog(){
		mProgressDialog.show();
	}
	private void dismissProgressDialog(){
		// The guard makes a second dismiss, or one after the user cancelled, do nothing.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
    /**
     * Scans the whole list and sets the state on every item whose guid equals taskId, so duplicate
     * guids are all changed. It does not redraw the list.
     */
    private void setResult(String taskId, String state) {
        for (int i = 0; i < mDataList.size(); i++) {
			if (taskId.equals(mDataList.get(i).guid)) {
				mDataList.get(i).state = state;
			}
        }
    }
}
