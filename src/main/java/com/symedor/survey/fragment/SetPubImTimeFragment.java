/*
 * Lets the user edit the start and end time of one immediate evaluation and send them to the
 * server. The task id and the entity come in through the arguments and are kept across recreation
 * in saved state. Tapping either time text opens TimeDialogActivity, and the value it returns is
 * written into the text chosen by mDateType. Submit checks the two texts and posts them with
 * SetPublishDateTask, and this fragment listens for the response. On success it copies the texts
 * into the entity, hands the entity back to the calling activity as its result and finishes.
 */
package com.symedor.survey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.DateUtils;
import com.symedor.common.util.StringUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.activity.TimeDialogActivity;
import com.symedor.survey.entity.BaseEntity;
import com.symedor.survey.entity.ImmediateEvaluationList;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.task.SetPublishDateTask;
import com.symedor.survey.util.GsonUtils;

import java.util.Calendar;
import java.util.HashMap;

public class SetPubImTimeFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, ResponseListener {
    /**
     * Argument keys. They are also reused, through getInstanceStateKey, as saved-state keys.
     */
    public static final String TASKID = "taskid";
    public static final String ENTITY = "entity";

    public final static String DATEPICKER_TAG = "datepicker";

    public static final int START = 0;
    public static final int END = 1;

    private View mSpaceView;
    private ImageButton mCloseBtn;
    private TextView mImTaskName, mImStartText, mImEndText;
    private Button mSubmitBtn;

    private String mTaskid = null;
    private ImmediateEvaluationList.ImmediateEvaluation evaluad = null;
    /**
     * Tells which text the next picked value goes to. It is kept in saved state because the value
     * arrives in onActivityResult, after another activity has been in front and this one may have
     * been recreated.
     */
    private int mDateType = START;

    public static SetPubImTimeFragment newInstance() {
        SetPubImTimeFragment f = new SetPubImTimeFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the arguments must hold ENTITY, because onActivityCreated reads fields
        // of evaluad directly.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            mTaskid = bundle.getString(TASKID);
            evaluad = (ImmediateEvaluationList.ImmediateEvaluation) bundle.getSerializable(ENTITY);
        } else {
            mTaskid = savedInstanceState.getString(getInstanceStateKey(TASKID));
            evaluad = (ImmediateEvaluationList.ImmediateEvaluation) savedInstanceState.getSerializable(getInstanceStateKey(ENTITY));
            mDateType = savedInstanceState.getInt(getInstanceStateKey("datetype"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(getInstanceStateKey(TASKID), mTaskid);
        outState.putSerializable(getInstanceStateKey(ENTITY), evaluad);
        outState.putInt(getInstanceStateKey("datetype"), mDateType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_im_pubtime, container, false);
        // A tap on the root view that no child handles closes the screen.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        mSpaceView = rootView.findViewById(R.id.space_layout);
        mCloseBtn = (ImageButton) rootView.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);

        mImTaskName = (TextView) rootView.findViewById(R.id.task_name);
        mImStartText = (TextView) rootView.findViewById(R.id.imstarttime_text);
        mImEndText = (TextView) rootView.findViewById(R.id.imendtime_text);
        mSpaceView.setOnClickListener(this);
        mImStartText.setOnClickListener(this);
        mImEndText.setOnClickListener(this);

        mSubmitBtn = (Button) rootView.findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImTaskName.setText(evaluad.name);
        mImStartText.setText(evaluad.startdate);
        mImEndText.setText(evaluad.enddate);
        // The Handler is tied to the main thread, so after 350 ms the background change runs on
        // the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpaceView.setBackgroundResource(R.drawable.transparent_bg);
            }
        }, 350);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            finishFragment();
        } else if (v == mSpaceView) {
            finishFragment();
        } else if (v == mSubmitBtn) {
            // The texts are sent exactly as shown, and only when checkStudentDate accepts them.
            String starttime = mImStartText.getText().toString();
            String endtime = mImEndText.getText().toString();
            if (checkStudentDate(starttime, endtime)) {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("taskid", mTaskid);
                paramsMap.put("starttime", starttime);
                paramsMap.put("endtime", endtime);
                new SetPublishDateTask(getActivity(), paramsMap, this).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constants.Url.SET_IM_PUBLISH_DATE);
            }
        } else if (v == mImStartText) {
            // The target is recorded before the picker opens so that the result lands in the right
            // text.
            mDateType = START;
            setDateText(mImStartText);
        } else if (v == mImEndText) {
            mDateType = END;
            setDateText(mImEndText);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        StringBuilder sb = new StringBuilder();
        // Months are zero-based here, so monthOfYear 8 gives "09" and 9 gives "10". Days below 10
        // are padded, so 7 gives "07". The result is a date with no time part.
        sb.append(year).append("-").append(monthOfYear >= 9 ? monthOfYear + 1 : "0" + (monthOfYear + 1))
                .append("-").append(dayOfMonth >= 10 ? dayOfMonth : "0" + dayOfMonth);
        if (mDateType == START) {
            mImStartText.setText(sb.toString());
        }
        if (mDateType == END) {
            mImEndText.setText(sb.toString());
        }
    }

    private void setDateText(TextView textView) {
        // Text shaped like "yyyy-MM-dd HH:mm" becomes five dash-separated fields. Any other shape,
        // such as empty text, falls back to the current time.
        String time = textView.getText().toString().replace(":", "-").replace(" ", "-");
        String[] timeString = StringUtils.split(time, "-");
        Intent intent = new Intent(getActivity(), TimeDialogActivity.class);
        Bundle bundle = new Bundle();
        // Fall back to the current time when the text is not "yyyy-MM-dd HH:mm"
        if (timeString == null || timeString.length != 5) {
            bundle.putInt("year", Calendar.getInstance().get(Calendar.YEAR));
            bundle.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
            bundle.putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            bundle.putInt("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            bundle.putInt("minute", Calendar.getInstance().get(Calendar.MINUTE));
        } else {
            int mYear = Integer.parseInt(timeString[0]);
            // One is subtracted to get a zero-based month, and onActivityResult adds it back.
            // Integer.parseInt throws on a field that is not a number.
            int mMonth = Integer.parseInt(timeString[1]) - 1;
            int mDay = Integer.parseInt(timeString[2]);
            int mHour = Integer.parseInt(timeString[3]);
            int mMinute = Integer.parseInt(timeString[4]);
            if (mYear < 1970) {
                mYear = 1970;
            }
            bundle.putInt("year", mYear);
            bundle.putInt("month", mMonth);
            bundle.putInt("day", mDay);
            bundle.putInt("hour", mHour);
            bundle.putInt("minute", mMinute);
        }
        intent.putExtras(bundle);
        // Request code 0 is not checked later, so any returned result that has extras is treated
        // as picker output.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or extras, as when the picker is cancelled, leave both texts
        // unchanged.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        int mYear = bundle.getInt("year");
        int mMonth = bundle.getInt("month");
        int mDay = bundle.getInt("day");
        int mHour = bundle.getInt("hour");
        int mMinute = bundle.getInt("minute");
        StringBuilder builder = new StringBuilder();
        // The padding matches onDateSet, and hour and minute are added: hour 9 and minute 5 give
        // "09:05". This is the pattern that setDateText parses and checkStudentDate compares.
        builder.append(mYear)
                .append("-")
                .append(mMonth >= 9 ? mMonth + 1 : "0" + (mMonth + 1))
                .append("-")
                .append(mDay >= 10 ? mDay : "0" + mDay)
                .append(" ")
                .append(mHour >= 10 ? mHour : "0" + mHour)
                .append(":")
                .append(mMinute >= 10 ? mMinute : "0" + mMinute);
        if (mDateType == START) {
            mImStartText.setText(builder.toString());
        }
        if (mDateType == END) {
            mImEndText.setText(builder.toString());
        }
    }


    public void finishFragment() {
        // The background is cleared before finishing, and overridePendingTransition comes after
        // finish so the slide animation applies to this exit.
        mSpaceView.setBackgroundResource(R.color.transparent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
    }

    @Override
    public void onPreExecute() {
        showProgressDialog(R.string.common_doing);
    }

    @Override
    public void onPostExecute(String content) {
        // The response can arrive after the fragment has been detached, when there is no activity
        // to update. In that case nothing is done.
        if (isAdded()) {
            dismissProgressDialog();
            BaseEntity baseEntity = GsonUtils.getEntity(content, BaseEntity.class);
            // The entity gets the submitted texts and goes back under "result" with RESULT_OK. Any
            // other result shows the server's message and leaves the screen open.
            if (baseEntity.result.equals("ok")) {
                evaluad.startdate = mImStartText.getText().toString();
                evaluad.enddate = mImEndText.getText().toString();
                showShortToast(R.string.set_publish_date_success);
                Intent msgIntent = new Intent();
                msgIntent.putExtra("result", evaluad);
                getActivity().setResult(Activity.RESULT_OK, msgIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
            } else {
                showShortToast(baseEntity.message);
            }
        }
    }

    @Override
    public void onProgressUpdate(String value) {

    }

    @Override
    public void onFail(Exception e) {
        // A failure only dismisses the dialog and shows an error. The screen stays open, so the
        // user can submit again.
        dismissProgressDialog();
        showShortToast(R.string.set_publish_date_error);
    }

    /**
     * Returns true only when both texts are non-empty and the difference from DateUtils is not
     * positive. So equal start and end times pass. The comparison uses the "yyyy-MM-dd HH:mm" pattern.
     */
    private boolean checkStudentDate(String studentStartDate, String studentEndDate) {
        boolean ok = false;
        if (TextUtils.isEmpty(studentStartDate)) {
            showShortToast(R.string.publish_date_student_start_null);
        } else if (TextUtils.isEmpty(studentEndDate)) {
            showShortToast(R.string.publish_date_student_end_null);
        } else if (DateUtils.subTimeStamp2Second(studentStartDate, studentEndDate, "yyyy-MM-dd HH:mm") > 0) {
            showShortToast(R.string.publish_date_student_start_end_error);
        } else {
            ok = true;
        }
        return ok;
    }
}
