/*
 * Lets the user pick a date and a 24-hour time and hands the choice back to the caller. onCreate
 * reads year, month, day, hour and minute from the launching extras and seeds both pickers with
 * them. The picker listeners then copy each change into the five fields. The confirm button
 * returns those fields, while the cancel button and the back key return the values first received.
 * Every path reports RESULT_OK, so a caller can tell a cancel only by the values it gets back.
 */
package com.symedor.survey.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.symedor.survey.R;

/**
 * 时间选择对话框<br>
 */
public class TimeDialogActivity extends Activity {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    /**
     * The launching extras, kept so the cancel and back paths can return the starting values.
     */
    private Bundle mBundle;


    /**
     * Current selection: first the incoming values, then overwritten by the picker listeners.
     * These are what the confirm button returns.
     */
    private int years;
    private int month;
    private int day;
    private int hour;
    private int minutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_dialog);

        //获取Bundle里的时间信息
        mBundle = getIntent().getExtras();
        // Missing keys read as 0. The month goes unchanged into DatePicker.init, which counts
        // months from 0, so a caller sends 0 for January and gets 0 back.
        years = mBundle.getInt("year");
        month = mBundle.getInt("month");
        day = mBundle.getInt("day");
        hour = mBundle.getInt("hour");
        minutes = mBundle.getInt("minute");

        //属性初始化
        datePicker = (DatePicker) this.findViewById(R.id.datePicker);
        timePicker = (TimePicker) this.findViewById(R.id.timePicker);
        mPositiveBtn = (Button) findViewById(R.id.date_positive);
        mNegativeBtn = (Button) findViewById(R.id.date_negative);

        //设置DatePicker的时间监听事件
        datePicker.init(years, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                //记录选择的年月日
                years = year;
                month = monthOfYear;
                day = dayOfMonth;

            }
        });

        //设置TimePicker
        timePicker.setIs24HourView(true);
        // The 24-hour view is set first, so hour is taken as 0 to 23; for example, 15 shows as 15,
        // not 3 PM.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minutes);

        //设置TimePicker的时间监听事件
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                minutes = minute;
            }
        });

        mPositiveBtn.setOnClickListener(clickListener);
        mNegativeBtn.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        // Back rebuilds the result from the original extras rather than from the fields, so any
        // picker edits are dropped.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("year", mBundle.getInt("year"));
        bundle.putInt("month", mBundle.getInt("month"));
        bundle.putInt("day", mBundle.getInt("day"));
        bundle.putInt("hour", mBundle.getInt("hour"));
        bundle.putInt("minute", mBundle.getInt("minute"));

        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Created as a field initializer with the activity object, so it already exists when onCreate
     * registers it on both buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            switch (v.getId()) {
                case R.id.date_positive:
                    //获取选择的时间信息
                    bundle.putInt("year", years);
                    bundle.putInt("month", month);
                    bundle.putInt("day", day);
                    bundle.putInt("hour", hour);
                    bundle.putInt("minute", minutes);
                    break;
                case R.id.date_negative:
                    //获取上次的时间信息
                    bundle.putInt("year", mBundle.getInt("year"));
                    bundle.putInt("month", mBundle.getInt("month"));
                    bundle.putInt("day", mBundle.getInt("day"));
                    bundle.putInt("hour", mBundle.getInt("hour"));
                    bundle.putInt("minute", mBundle.getInt("minute"));
                    break;
                // Not reached by the two registered buttons; this path would return RESULT_OK with
                // an empty bundle.
                default:
                    break;
            }

            //返回时间值
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);

            finish();
        }
    };

}
