/*
 * Lists results in two row layouts by publish state and lets the user publish, withdraw, set a
 * publish time or open details. getView reuses or inflates a row and getItemView fills it, shows
 * the department and student rate rows according to which questionnaire ids are set, and wires the
 * buttons. Row taps toggle one operation bar, tracked in mCurrPosition. A confirmed publish or
 * withdraw calls publishTask. On an "ok" reply it writes the new state into the local item and
 * passes the same list back through updateData, with no server reload.
 */
package com.symedor.survey.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.symedor.survey.activity.ResultDetailActivity;
import com.symedor.survey.activity.SetPubTimeActivity;
import com.symedor.survey.entity.BaseEntity;
import com.symedor.survey.entity.ResultList;
import com.symedor.survey.task.PublishTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for results. Items in state "1" use the published layout (TYPE_PUBLISHED); every other state
 * uses the unpublished layout (TYPE_UNPUBLISHED).
 */
public class ResultAdapter extends
		MultiViewTypeBaseAdapter<ResultList.Result> {
	/**
	 * View type codes; getItemResourceId maps 0 to the published layout and 1 to the unpublished
	 * one.
	 */
	private static final int TYPE_PUBLISHED = 0;
	private static final int TYPE_UNPUBLISHED = 1;

	/**
	 * One spinner for every publish request, built in the constructor.
	 */
	private ProgressDialog mProgressDialog = null;
	private Fragment mFragment;

	public ResultAdapter(Context context, Fragment fragment,
			ArrayList<ResultList.Result> list, int viewTypeCount) {
		super(context, list, viewTypeCount);
		this.mFragment = fragment;

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(mContext.getString(R.string.common_doing));
		// Cancelable, so back can hide it mid-request; the later dismiss then finds it not
		// showing.
		mProgressDialog.setCancelable(true);
	}

	@Override
	public void updateData(ArrayList<ResultList.Result> list) {
		super.updateData(list);
		// Resets the open row so a stale position does not open a different item after the data
		// changes.
		mCurrPosition = -1;
	}

	@Override
	public int getItemResourceId(int type) {
		// Any type other than the two constants falls back to the published layout.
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
		ResultList.Result entity = mDataList.get(position);
		// The state is written by setResult as "1" or "0", so a withdrawn item falls to
		// TYPE_UNPUBLISHED.
		return (entity.state.equals("1")) ? TYPE_PUBLISHED : TYPE_UNPUBLISHED;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type picks the layout; ListView only hands back a convertView of the same type,
        // so its tag already holds a ViewHolder for that layout.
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
		final ResultList.Result entity = mDataList.get(position);

		// The shared layouts hold two content blocks; this adapter shows the result block and
		// hides the evaluation block.
		final ViewGroup contentView = (ViewGroup) holder.getView(R.id.content_view);
		final ViewGroup contentView1 = (ViewGroup) holder.getView(R.id.eva_content_view);
		contentView.setVisibility(View.VISIBLE);
		contentView1.setVisibility(View.GONE);
		ViewGroup operationView = (ViewGroup) holder.getView(R.id.operation_view);
		ImageView statusIcon = (ImageView) holder.getView(R.id.status_icon);
		TextView nameText = (TextView) holder.getView(R.id.name_text);
		TextView departmentrateLabel = (TextView) holder.getView(R.id.departmentrate_label);
		TextView studentrateLabel = (TextView) holder.getView(R.id.studentrate_label);
		TextView departmentrateText = (TextView) holder.getView(R.id.departmentrate_text);
		TextView studentrateText = (TextView) holder.getView(R.id.studentrate_text);

		TextView setPubTimeBtn = (TextView) holder.getView(R.id.set_pubtime_text);
		TextView detailBtn = (TextView) holder.getView(R.id.detail_text);
		TextView cancelPubBtn = (TextView) holder.getView(R.id.cancel_pub_text);
		TextView pubBtn = (TextView) holder.getView(R.id.pub_text);

		nameText.setText(entity.name);
		// Both rates use the result_rate format string with the raw value from the item.
		departmentrateText.setText(mContext.getResources().getString(R.string.result_rate, entity.departmentrate));
		studentrateText.setText(mContext.getResources().getString(R.string.result_rate, entity.studentrate));

		detailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("entity", entity);
				// The item's id is sent as "taskid", the same key publishTask uses for the
				// request.
				intent.putExtra("taskid", entity.id);
				intent.setClass(mContext, ResultDetailActivity.class);
				mFragment.startActivity(intent);
			}
		});
		setPubTimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("entity", entity);
                intent.putExtra("taskid", entity.id);
				// "resultad" marks the launch as coming from this adapter, and SET_PUBLISH_DATE
				// lets the fragment match the result.
				intent.putExtra("name", "resultad");
                intent.setClass(mContext, SetPubTimeActivity.class);
                mFragment.startActivityForResult(intent, Constants.RequestCode.SET_PUBLISH_DATE);
			}
		});


		// A tap on a visible bar clears mCurrPosition, and a tap on a hidden bar stores this row's
		// index. notifyDataSetChanged then rebinds every row, so at most one bar stays open.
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
		// Set on every bind, since a recycled view may still show the bar from an open row.
		if (mCurrPosition == position) {
			operationView.setVisibility(View.VISIBLE);
		} else {
			operationView.setVisibility(View.GONE);
		}
		switch (type) {
		case TYPE_PUBLISHED:
			statusIcon.setImageResource(R.drawable.task_pub);
			cancelPubBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
							// Needs mContext to be an Activity for the dialog. Confirming sends
							// state "0", which moves the row to the unpublished layout after
							// success.
							DialogUtils.dialogBuilder((Activity) mContext,
									mContext.getString(R.string.common_dialog_title),
									mContext.getString(R.string.un_publish_confirm),
									new DialogCallBack() {

										@Override
										public void onComplete() {
											publishTask(entity.id, "0");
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
											// Confirming sends state "1", which getItemViewType
											// reads as published once setResult writes it.
											publishTask(entity.id, "1");
										}

										@Override
										public void onCancel() {

										}
									});
						}
			});
			break;
		default:
			break;
		}
		String teachersqid = entity.teachersqid;
		String studentsqid = entity.studentsqid;
		// Both ids set shows both rate rows, and only teachersqid set shows the department row.
		// Otherwise the student row is shown, even when both ids are empty. For example,
		// teachersqid "t1" and an empty studentsqid hide the student rate.
		if(!TextUtils.isEmpty(teachersqid)&&!TextUtils.isEmpty(studentsqid)){
			departmentrateLabel.setVisibility(View.VISIBLE);
			departmentrateText.setVisibility(View.VISIBLE);
			studentrateLabel.setVisibility(View.VISIBLE);
			studentrateText.setVisibility(View.VISIBLE);

		}else if(!TextUtils.isEmpty(teachersqid)){
			departmentrateLabel.setVisibility(View.VISIBLE);
			departmentrateText.setVisibility(View.VISIBLE);
			studentrateLabel.setVisibility(View.GONE);
			studentrateText.setVisibility(View.GONE);
		}else{
			departmentrateLabel.setVisibility(View.GONE);
			departmentrateText.setVisibility(View.GONE);
			studentrateLabel.setVisibility(View.VISIBLE);
			studentrateText.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Sends taskid and state to PUBLISH on the shared thread pool. The spinner runs from
	 * onPreExecute until onPostExecute or onFail. The toast text is chosen by whether state is
	 * "1".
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
                if (entity.result.equals("ok")) {
					// The state sent is stored as it stands, for example "0" after a withdrawal.
					setResult(taskid, state);
					// Passing the same list back keeps the items and resets mCurrPosition, so the
					// open bar closes after the change.
					updateData(mDataList);
                    Boast.makeText(mContext, "1".equals(state)?R.string.publish_success:R.string.un_publish_success).show();
                }else{
					// A reply other than "ok" leaves the item's state untouched.
					Boast.makeText(mContext, "1".equals(state)?R.string.publish_error:R.string.un_publish_error).show();
                }
            }

            @Override
            public void onProgressUpdate(String progress) {
            }

            @Override
            public void onFail(Exception e) {
                dismissProgressDialog();
				// A failed request shows the same error text and changes no data.
				Boast.makeText(mContext, "1".equals(state)?R.string.publish_error:R.string.un_publish_error).show();

            }
        }).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constants.Url.PUBLISH);
    }

	private void showProgressDialog(){
		mProgressDialog.show();
	}
	private void dismissProgressDialog(){
		// Checked before dismiss so that a call after the user cancelled does nothing.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Sets the state on every item whose id equals taskId, so duplicate ids all change. A null
	 * taskId would throw.
	 */
	private void setResult(String taskId, String state) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (taskId.equals(mDataList.get(i).id)) {
                mDataList.get(i).state = state;
            }
        }
	}

}
