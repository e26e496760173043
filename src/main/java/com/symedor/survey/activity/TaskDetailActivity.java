package com.symedor.survey.activity;

/**
 * The page of a task, survey or evaluation, started for result 9009.
 */
public class TaskDetailActivity extends WebActivity {
}
