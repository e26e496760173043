/*
 * Lets the user edit the publish dates of one task and sends them to the server. There are four
 * rows: student start, student end, teacher start and teacher end. The task id and its
 * ResultList.Result entity come from the arguments or from saved state. onActivityCreated fills
 * the rows from the entity and shows only the rows whose role id (teachersqid, studentsqid) is
 * non-empty. A tap on a date text stores the row in mDateType and opens TimeDialogActivity, and
 * onActivityResult writes the picked time into that row. Submit checks the shown rows and runs
 * SetPublishDateTask, whose callbacks copy the texts into the entity and hand it back to the
 * calling activity when the server answers "ok".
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
import com.symedor.survey.entity.ResultList;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.task.SetPublishDateTask;
import com.symedor.survey.util.GsonUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 设置发布日期Fragment
 */
public class SetPubTimeFragment extends BaseFragment implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener, ResponseListener {
    // STUDENT_START、STUDENT_END、TEACHER_START、TEACHER_END分别对应的是dateType的值，当dateType的值为0时，对应的是学生开始时间，依次类推
    public static final int STUDENT_START = 0;
    public static final int STUDENT_END = 1;
    public static final int TEACHER_START = 2;
    public static final int TEACHER_END = 3;
    /**
     * Argument keys: TASKID holds the task id string and ENTITY the serializable
     * ResultList.Result. Both are also used as saved-state keys through getInstanceStateKey.
     */
    public static final String TASKID = "taskid";
    public static final String ENTITY = "entity";
    public static final String DATEPICKER_TAG = "datepicker";
    private View mSpaceView;
    private ImageButton mCloseBtn;
    private ViewGroup mStudentStartView, mStudentEndView, mTeacherStartView,
            mTeacherEndView;
    private TextView mTaskName;
    private TextView mStudentStartText, mStudentEndText, mTeacherStartText,
            mTeacherEndText;
    private Button mSubmitBtn;

    private DatePickerDialog mDatePickerDialog = null;
    private String mTaskid = null;
    private ResultList.Result mResult = null;
    /**
     * The row that the next picked value is written into. It is set on each date tap and saved
     * across recreation, so a result that arrives after the fragment is rebuilt still fills the
     * right row.
     */
    private int mDateType = STUDENT_START;

    public static SetPubTimeFragment newInstance() {
        SetPubTimeFragment fragment = new SetPubTimeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the caller's arguments. A recreation reads what onSaveInstanceState
        // wrote, including the row being edited.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            mTaskid = bundle.getString(TASKID);
            mResult = (ResultList.Result) bundle.getSerializable(ENTITY);
        } else {
            mTaskid = savedInstanceState.getString(getInstanceStateKey(TASKID));
            mResult = (ResultList.Result) savedInstanceState
                    .getSerializable(getInstanceStateKey(ENTITY));
            mDateType = savedInstanceState.getInt(getInstanceStateKey("datetype"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getInstanceStateKey(TASKID), mTaskid);
        outState.putSerializable(getInstanceStateKey(ENTITY), mResult);
        outState.putInt(getInstanceStateKey("datetype"), mDateType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_pubtime,
                container, false);
        // A tap on the root that no child handles closes the screen, the same as the close button
        // and the space view do.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        mSpaceView = rootView.findViewById(R.id.space_layout);
        mCloseBtn = (ImageButton) rootView.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mStudentStartView = (ViewGroup) rootView
                .findViewById(R.id.studentstarttime_view);
        mStudentEndView = (ViewGroup) rootView
                .findViewById(R.id.studentendtime_view);
        mTeacherStartView = (ViewGroup) rootView
                .findViewById(R.id.teachstarttime_view);
        mTeacherEndView = (ViewGroup) rootView
                .findViewById(R.id.teachendtime_view);
        mTaskName = (TextView) rootView.findViewById(R.id.task_name);
        mStudentStartText = (TextView) rootView
                .findViewById(R.id.studentstarttime_text);
        mStudentEndText = (TextView) rootView
                .findViewById(R.id.studentendtime_text);
        mTeacherStartText = (TextView) rootView
                .findViewById(R.id.teachstarttime_text);
        mTeacherEndText = (TextView) rootView
                .findViewById(R.id.teachendtime_text);

        // 添加事件监听
        mSpaceView.setOnClickListener(this);
        mStudentStartText.setOnClickListener(this);
        mStudentEndText.setOnClickListener(this);
        mTeacherStartText.setOnClickListener(this);
        mTeacherEndText.setOnClickListener(this);
        mSubmitBtn = (Button) rootView.findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mResult must be set by this point. Each text starts with the entity's stored date, and
        // that is also what submit sends for a row the user never changes.
        mTaskName.setText(mResult.name);
        mStudentStartText.setText(mResult.studentstartdate);
        mStudentEndText.setText(mResult.studentenddate);
        mTeacherStartText.setText(mResult.teacherstartdate);
        mTeacherEndText.setText(mResult.teacherenddate);

        // Both ids non-empty shows all four rows. Only teachersqid non-empty shows the teacher
        // rows. Anything else, including both ids empty, shows the student rows.
        if (!TextUtils.isEmpty(mResult.teachersqid)
                && !TextUtils.isEmpty(mResult.studentsqid)) {
            mStudentStartView.setVisibility(View.VISIBLE);
            mStudentEndView.setVisibility(View.VISIBLE);
            mTeacherStartView.setVisibility(View.VISIBLE);
            mTeacherEndView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(mResult.teachersqid)) {
            mStudentStartView.setVisibility(View.GONE);
            mStudentEndView.setVisibility(View.GONE);
            mTeacherStartView.setVisibility(View.VISIBLE);
            mTeacherEndView.setVisibility(View.VISIBLE);
        } else {
            mStudentStartView.setVisibility(View.VISIBLE);
            mStudentEndView.setVisibility(View.VISIBLE);
            mTeacherStartView.setVisibility(View.GONE);
            mTeacherEndView.setVisibility(View.GONE);
        }

        // After 350 ms the space view gets the transparent drawable background. finishFragment
        // switches it to the transparent colour before closing.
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

            // All four texts are read, hidden rows included. The request always carries all four
            // values, and a hidden row sends whatever the entity held.
            String studentstarttime = mStudentStartText.getText().toString();
            String studentendtime = mStudentEndText.getText().toString();

            String teachstarttime = mTeacherStartText.getText().toString();
            String teachendtime = mTeacherEndText.getText().toString();

            // The checks follow the visibility rule above. With one id empty, only the role whose
            // id is set is checked, or the student role when both are empty. With both ids set,
            // the teacher check runs only if the student check passes, so at most one error toast
            // appears.
            boolean flag;
            if (TextUtils.isEmpty(mResult.teachersqid)
                    || TextUtils.isEmpty(mResult.studentsqid)) {
                if (!TextUtils.isEmpty(mResult.teachersqid)) {
                    flag = checkTeacherDate(teachstarttime, teachendtime);
                } else {
                    flag = checkStudentDate(studentstarttime, studentendtime);
                }
            } else {
                flag = checkStudentDate(studentstarttime, studentendtime)
                        && checkTeacherDate(teachstarttime, teachendtime);
            }

            if (flag) {

                HashMap<String, String> paramsMap = new HashMap<String, String>();

                paramsMap.put("studentstarttime", studentstarttime);
                paramsMap.put("studentendtime", studentendtime);
                paramsMap.put("teachstarttime", teachstarttime);
                paramsMap.put("teachendtime", teachendtime);
                paramsMap.put("taskid", mTaskid);
                // This fragment is the task's ResponseListener. onPreExecute shows progress, and
                // onPostExecute or onFail dismisses it.
                new SetPublishDateTask(getActivity(), paramsMap, this)
                        .executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
                                Constants.Url.SET_PUBLISH_DATE);
            }
        } else if (v == mStudentStartText) {
            // mDateType must be set before setDateText runs, because onActivityResult reads it to
            // choose the text to fill.
            mDateType = STUDENT_START;
            setDateText(mStudentStartText);
        } else if (v == mStudentEndText) {
            mDateType = STUDENT_END;
            setDateText(mStudentEndText);
        } else if (v == mTeacherStartText) {
            mDateType = TEACHER_START;
            setDateText(mTeacherStartText);
        } else if (v == mTeacherEndText) {
            mDateType = TEACHER_END;
            setDateText(mTeacherEndText);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                          int month, int day) {
        // The picker month is zero-based, so 1 is added, and month >= 9 means the shown month
        // already has two digits. For example, 2015 with month 2 and day 5 gives "2015-03-05".
        // This string has no time part.
        StringBuilder sb = new StringBuilder();
        sb.append(year)
                .append("-")
                .append(month >= 9 ? (month + 1) : ("0" + (month + 1)))
                .append("-")
                .append(day >= 10 ? day : ("0" + day));
        if (mDateType == STUDENT_START) {
            mStudentStartText.setText(sb.toString());
        }
        if (mDateType == STUDENT_END) {
            mStudentEndText.setText(sb.toString());
        }
        if (mDateType == TEACHER_START) {
            mTeacherStartText.setText(sb.toString());
        }
        if (mDateType == TEACHER_END) {
            mTeacherEndText.setText(sb.toString());
        }

    }

    /**
     * Opens TimeDialogActivity seeded with the time in textView, or with the current time when the
     * text does not split into exactly five parts. ':' and ' ' are first turned into '-', so
     * "2015-03-05 08:30" becomes 2015, 03, 05, 08, 30. An empty text or a date-only text falls
     * back to now.
     */
    private void setDateText(TextView textView) {
        String[] splitDateText = StringUtils.split(textView.getText().toString().replace(":", "-").replace(" ", "-"), "-");

        Intent intent = new Intent(getActivity(), TimeDialogActivity.class);
        Bundle bundle = new Bundle();
        if (splitDateText == null || splitDateText.length != 5) {
            // Calendar.MONTH is already zero-based, matching the month stored from a parsed text.
            bundle.putInt("year", Calendar.getInstance().get(Calendar.YEAR));
            bundle.putInt("month", Calendar.getInstance().get(
                    Calendar.MONTH));
            bundle.putInt("day", Calendar.getInstance().get(
                    Calendar.DATE));
            bundle.putInt("hour", Calendar.getInstance().get(
                    Calendar.HOUR_OF_DAY));
            bundle.putInt("minute", Calendar.getInstance().get(
                    Calendar.MINUTE));
        } else {
            // Leading zeros parse away, so "03" reads as 3. The month is then made zero-based, so
            // "03" becomes 2.
            int year = Integer.parseInt(splitDateText[0]);
            int month = Integer.parseInt(splitDateText[1]) - 1;
            int day = Integer.parseInt(splitDateText[2]);
            int hour = Integer.parseInt(splitDateText[3]);
            int minute = Integer.parseInt(splitDateText[4]);

            // A year before 1970 is raised to 1970 before it goes to the dialog.
            if (year < 1970) {
                year = 1970;
            }
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            bundle.putInt("day", day);
            bundle.putInt("hour", hour);
            bundle.putInt("minute", minute);
        }

        intent.putExtras(bundle);
        // The request code is 0. onActivityResult checks neither the request code nor the result
        // code, only whether extras are present.
        this.startActivityForResult(intent, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data or no extras, every row keeps its text.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle b = data.getExtras();
        int mYear = b.getInt("year");
        int mMonth = b.getInt("month");
        int mDay = b.getInt("day");
        int mHour = b.getInt("hour");
        int mMinute = b.getInt("minute");


        // Builds the "yyyy-MM-dd HH:mm" pattern that the checks parse, zero-padding each field.
        // For example, year 2015, month 2, day 5, hour 8 and minute 3 give "2015-03-05 08:03".
        StringBuilder sb = new StringBuilder();
        sb.append(mYear)
                .append("-")
                .append(mMonth >= 9 ? (mMonth + 1) : ("0" + (mMonth + 1)))
                .append("-")
                .append(mDay >= 10 ? mDay : ("0" + mDay))
                .append(" ")
                .append(mHour >= 10 ? mHour : ("0" + mHour))
                .append(":")
                .append(mMinute >= 10 ? mMinute : ("0" + mMinute));

        if (mDateType == STUDENT_START) {
            mStudentStartText.setText(sb.toString());
        }
        if (mDateType == STUDENT_END) {
            mStudentEndText.setText(sb.toString());
        }
        if (mDateType == TEACHER_START) {
            mTeacherStartText.setText(sb.toString());
        }
        if (mDateType == TEACHER_END) {
            mTeacherEndText.setText(sb.toString());
        }


    }

    /**
     * 关闭fragment
     */
    public void finishFragment() {
        // Closes the host activity with the slide up/down animation, rather than just removing
        // this fragment.
        mSpaceView.setBackgroundResource(R.color.transparent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_up_in,
                R.anim.slide_down_out);
    }

    @Override
    public void onPreExecute() {
        showProgressDialog(R.string.common_doing);
    }

    @Override
    public void onPostExecute(String content) {
        // Does nothing once the fragment is detached, since getActivity() would no longer return
        // the host.
        if (isAdded()) {
            dismissProgressDialog();
            BaseEntity entity = GsonUtils.getEntity(content, BaseEntity.class);
            // Only on "ok" are the shown texts copied into mResult, which goes back to the caller
            // as extra "result" with RESULT_OK. Any other result shows the server's message and
            // keeps the screen open.
            if (entity.result.equals("ok")) {
                mResult.studentstartdate = mStudentStartText.getText()
                        .toString();
                mResult.studentenddate = mStudentEndText.getText().toString();
                mResult.teacherstartdate = mTeacherStartText.getText()
                        .toString();
                mResult.teacherenddate = mTeacherEndText.getText().toString();
                showShortToast(R.string.set_publish_date_success);
                Intent intent = new Intent();
                intent.putExtra("result", mResult);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_up_in,
                        R.anim.slide_down_out);
            } else {
                showShortToast(entity.message);
            }
        }
    }

    @Override
    public void onProgressUpdate(String value) {

    }

    @Override
    public void onFail(Exception e) {
        // A failure always dismisses the progress dialog and shows the generic error toast.
        dismissProgressDialog();
        showShortToast(R.string.set_publish_date_error);
    }

    /**
     * 校验学生发布日期
     */
    private boolean checkStudentDate(String studentstarttime,
                                     String studentendtime) {
        // The checks run in order: start empty, end empty, then start after end. The first one
        // that fails shows its own toast and returns false. A value above 0 from
        // subTimeStamp2Second with the "yyyy-MM-dd HH:mm" pattern is rejected, and 0 passes.
        if (TextUtils.isEmpty(studentstarttime)) {
            showShortToast(R.string.publish_date_student_start_null);
            return false;
        } else if (TextUtils.isEmpty(studentendtime)) {
            showShortToast(R.string.publish_date_student_end_null);
            return false;
        } else if (DateUtils.subTimeStamp2Second(studentstarttime,
                studentendtime, "yyyy-MM-dd HH:mm") > 0) {
            showShortToast(R.string.publish_date_student_start_end_error);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 校验老师发布日期
     */
    private boolean checkTeacherDate(String teacherstarttime,
                                     String teacherendtime) {
        // The same three checks as checkStudentDate, using the teacher messages.
        if (TextUtils.isEmpty(teacherstarttime)) {
            showShortToast(R.string.publish_date_teacher_start_null);
            return false;
        } else if (TextUtils.isEmpty(teacherendtime)) {
            showShortToast(R.string.publish_date_teacher_end_null);
            return false;
        } else if (DateUtils.subTimeStamp2Second(teacherstarttime,
                teacherendtime, "yyyy-MM-dd HH:mm") > 0) {
            showShortToast(R.string.publish_date_teacher_start_end_error);
            return false;
        } else {
            return true;
        }
    }
}
