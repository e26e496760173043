/*
 * Hosts a WebView that loads a chart template page and then repeatedly fetches chart JSON, handing
 * each response to a JavaScript charting function inside that page. makeAdminChart or
 * makeTeacherChart builds the request URL and starts mRunnable, which runs GetChartDataTask and
 * reposts itself every 5000 ms until onStop or onDestroy removes it. The task reports back through
 * onPreExecute, onPostExecute and onFail, which share mCounter so that only the first response
 * after each make call switches between the progress, error and chart views. Whether mEvaluate is
 * null picks the teacher or admin JavaScript entry point. In debug builds each response or failure
 * rewrites a text file in the external cache folder and shows buttons for the template version and
 * DebugActivity.
 */
package com.symedor.survey.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.DateUtils;
import com.symedor.common.util.FileUtils;
import com.symedor.common.util.Logger;
import com.symedor.common.util.SDCardUtils;
import com.symedor.common.util.StringUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.activity.DebugActivity;
import com.symedor.survey.entity.ChartEntity;
import com.symedor.survey.entity.CommonDataList;
import com.symedor.survey.entity.ResultEvaluateList;
import com.symedor.survey.task.GetChartDataTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.TemplateUtils;
import com.symedor.survey.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * <p/>
 * 图表
 */
public class ChartFragment extends BaseFragment implements ResponseListener {
    // chart获取到的json数据是否有错，这里用来保存存到本地的调试信息的文件名
    private String mDebugFolder;
    /**
     * Only the latest request is kept in this file, because every write path deletes it before
     * appending.
     */
    private String mDebugFile = "chart.txt";
    /**
     * Lets onActivityResult tell a return from DebugActivity apart from other results.
     */
    private static final int REQUEST_CODE_DEBUG = 9009;
    // 该片段图表的路径
    private String mUrl = null;
    // 是否是跨年
    private boolean isLongitudinal = false;
    /**
     * comment：教师的统计对象
     */
    private CommonDataList.CommonData mStatObj = null;
    /**
     * Null means the admin chart is shown; makeAdminChart clears it and makeTeacherChart sets it,
     * and onPostExecute branches on it.
     */
    private ResultEvaluateList.Evaluate mEvaluate = null;
    private Handler mHandler = new Handler();
    /**
     * Polling loop: each run starts a new fetch for the current mUrl and schedules itself again 5
     * seconds later, so the chart keeps refreshing until the callbacks are removed.
     */
    final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            new GetChartDataTask(getActivity(), ChartFragment.this).executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR, mUrl);
            mHandler.postDelayed(mRunnable, 5000);
        }
    };
    /**
     * Counts responses and failures since the last make call; only while it is 0 do the callbacks
     * change which view is visible, so later refreshes leave the screen alone.
     */
    private int mCounter = 0;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ViewGroup mDefaultView;
    private ViewGroup mErrorView;

    private ViewGroup mDebugView;
    private Button mDebugBtn;
    private Button mTemplateBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDebugFolder = SDCardUtils.getExternalCacheDir(getActivity()); // 调试代码
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chart, null);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progress_view);
        mWebView = (WebView) root.findViewById(R.id.webview);
        mDefaultView = (ViewGroup) root.findViewById(R.id.default_view);
        mErrorView = (ViewGroup) root.findViewById(R.id.error_view);

        mDebugView = (ViewGroup) root.findViewById(R.id.debug_view);
        mDebugBtn = (Button) root.findViewById(R.id.debug_btn);
        mTemplateBtn = (Button) root.findViewById(R.id.template_version_btn);

        // The debug buttons are only visible when Logger reports a debug build.
        mDebugView.setVisibility(Logger.isDebug() ? View.VISIBLE : View.GONE);
        mTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the page's version function with no arguments, which produces
                // "VersionUtil.showversion();".
                callJavaScript(getActivity(), mWebView, "VersionUtil.showversion", new Object[0]);
            }
        });

        mDebugBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DebugActivity.class);
                startActivityForResult(intent, REQUEST_CODE_DEBUG);
            }
        });

        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 去掉滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The template page must be loaded before any chart data arrives, because onPostExecute
        // only calls functions that this page defines.
        String templateURL = TemplateUtils.getTemplateUrl(getActivity());
        mWebView.clearCache(true);//清除网页访问留下的缓存
        //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
        mWebView.clearHistory();//清除当前webview访问的历史记录
        mWebView.loadUrl(templateURL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the polling loop when the fragment is no longer visible; a new make call is needed
        // to start it again.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removed on destroy so the handler does not run a fetch for a fragment that is gone.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Joins the code of each item with commas, for example codes A and B give "A,B"; a null or
     * empty list gives an empty string.
     */
    private String getParam(ArrayList<CommonDataList.CommonData> dataList) {
        StringBuffer sb = new StringBuffer();
        if (dataList != null) {
            for (CommonDataList.CommonData data : dataList) {
                sb.append(data.code).append(",");//将code加入到sb末尾
            }
        }
        // Every code is followed by a comma, so trimTail with ',' is used to keep the list from
        // ending in one.
        StringUtils.trimTail(sb, ',');//trim
        return sb.toString();
    }

    public void makeAdminChart(boolean isLongitudinal, ArrayList<CommonDataList.CommonData> semesterList, ArrayList<CommonDataList.CommonData> statobjList,
                               ArrayList<CommonDataList.CommonData> departmentList, ArrayList<CommonDataList.CommonData> professionList, ArrayList<CommonDataList.CommonData> gradeList) {
        // 是否是跨年
        this.isLongitudinal = isLongitudinal;
        mEvaluate = null;//管理员还是老师，老师才evaluate
        // 拼接请求的url
        String statIds = getParam(statobjList);
        String semesterIds = getParam(semesterList);
        String departmentIds = getParam(departmentList);
        String professionIds = getParam(professionList);
        String gradeIds = getParam(gradeList);
        // The first parameter is "2" for a cross-year chart and "1" otherwise, followed by the
        // comma-joined id lists in a fixed order that the URL pattern expects.
        String[] params = new String[]{isLongitudinal ? "2" : "1", statIds, semesterIds, departmentIds, professionIds, gradeIds};
        mUrl = UrlUtils.getUrlWithParams(Constants.Url.GET_ADMIN_CHART_DATA, params);

        // Removing any pending run first keeps a single polling loop going, then mCounter is reset
        // so the first new response sets up the views again.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mCounter = 0;
        mHandler.post(mRunnable);
    }

    public void makeTeacherChart(boolean isLongitudinal, CommonDataList.CommonData statObj, String scopecode, String sqid, ResultEvaluateList.Evaluate evaluate) {
        // 是否是跨年
        this.isLongitudinal = isLongitudinal;
        mStatObj = statObj;
        mEvaluate = evaluate;
        // Unlike the admin path, statObj and evaluate are read directly here, and
        // evaluate.classcode is the last URL parameter.
        String[] params = new String[]{isLongitudinal ? "2" : "1", statObj.code, scopecode, sqid, evaluate.classcode};
        mUrl = UrlUtils.getUrlWithParams(Constants.Url.GET_TEACHER_CHART_DATA, params);

        // Restarts polling with the new URL in the same way as makeAdminChart.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mCounter = 0;
        mHandler.post(mRunnable);
    }

    @Override
    public void onPreExecute() {
        // Only the first fetch after a make call hides the chart and shows the progress bar; later
        // refreshes keep the current chart on screen.
        if (mCounter == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mDefaultView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(String result) {
    }

    @Override
    public void onPostExecute(String result) {
        ChartEntity entity;
        // Skips responses that arrive after the fragment is detached, because the views and
        // getActivity would no longer be usable.
        if (isAdded()) {
            entity = GsonUtils.getEntity(result, ChartEntity.class);
            // A chart is drawn only when result is "ok" and data is present; anything else goes to
            // the error branch.
            if (entity.result.equals("ok") && entity.data != null) {
                if (mCounter == 0) {
                    mWebView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mDefaultView.setVisibility(View.GONE);
                }
                // 将json数据传给js解析，生成图形数据
                long startTime = System.currentTimeMillis();
                String code;
                if (mEvaluate != null) {
                    // Teacher chart: the raw JSON, the 2 or 1 mode, the statistic code and the
                    // class name, with every string quoted by getJSParam.
                    Object[] params = new Object[]{getJSParam(result), isLongitudinal ? 2 : 1, getJSParam(mStatObj.code), getJSParam(mEvaluate.classname)};
                    code = callJavaScript(getActivity(), mWebView, "TeacherHighCharts.mychartsphone", params);
                } else {
                    // Admin chart: the raw JSON and the mode, where 1 means not cross-year and 2
                    // means cross-year, matching the URL parameter.
                    Object[] params = new Object[]{getJSParam(result), !isLongitudinal ? 1 : 2};
                    code = callJavaScript(getActivity(), mWebView, "MyHighCharts.mychartsphone", params);
                }
                long endTime = System.currentTimeMillis();

                if (Logger.isDebug()) {
                    // The file holds the URL, the JSON, the generated script and a timestamp,
                    // separated by "||" markers.
                    FileUtils.deleteFiles(new File(mDebugFolder, mDebugFile));
                    FileUtils.appendFile("URL|" + mUrl, mDebugFolder, mDebugFile);
                    FileUtils.appendFile("||CHART JSON|", mDebugFolder, mDebugFile);
                    FileUtils.appendFile(result, mDebugFolder, mDebugFile);
                    FileUtils.appendFile("||JAVASCRIPT CODE|", mDebugFolder, mDebugFile);
                    FileUtils.appendFile(code, mDebugFolder, mDebugFile);
                    FileUtils.appendFile("||TIME|", mDebugFolder, mDebugFile);
                    FileUtils.appendFile(DateUtils.getCurrentTime(), mDebugFolder, mDebugFile);
                }
                Logger.getLogger().d("callJavaScript, code:" + code);
                Logger.getLogger().d("callJavaScript, use Time:" + (endTime - startTime));
            } else {
                if (Logger.isDebug()) {
                    FileUtils.deleteFiles(new File(mDebugFolder, mDebugFile));
                    FileUtils.appendFile("URL|" + mUrl, mDebugFolder, mDebugFile);
                    FileUtils.appendFile("||CHART JSON|", mDebugFolder, mDebugFile);
                    FileUtils.appendFile(result, mDebugFolder, mDebugFile);
                }
                if (mCounter == 0) {
                    mErrorView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mDefaultView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                }
                // The error branch still increments mCounter, so a failed first response is never
                // retried as a first response.
                dealError(entity, null, R.string.chart_error);
            }
            mCounter++;
        }
    }

    @Override
    public void onFail(Exception e) {
        // The null checks write empty text when the exception, its message or its cause is
        // missing.
        if (Logger.isDebug()) {
            FileUtils.deleteFiles(new File(mDebugFolder, mDebugFile));
            FileUtils.appendFile("URL|" + mUrl, mDebugFolder, mDebugFile);
            FileUtils.appendFile("||e.getMessage():|", mDebugFolder, mDebugFile);
            FileUtils.appendFile(e != null && e.getMessage() != null ? e.getMessage() : "", mDebugFolder, mDebugFile);
            FileUtils.appendFile("||e.getCause():|", mDebugFolder, mDebugFile);
            FileUtils.appendFile(e != null && e.getCause() != null ? e.getCause().toString() : "", mDebugFolder, mDebugFile);
            FileUtils.appendFile("||TIME|", mDebugFolder, mDebugFile);
            FileUtils.appendFile(DateUtils.getCurrentTime(), mDebugFolder, mDebugFile);
        }
        if (mCounter == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        }
        dealError(null, e, R.string.chart_error);
        // Failures count like responses, so after a first failure later polls leave the error view
        // as it is.
        mCounter++;
    }

    /**
     * Produces a single-quoted JavaScript string literal. Backslashes are escaped first, so the
     * escapes added for quotes and line breaks are not doubled; for example, a'b becomes 'a\'b'. A
     * null argument turns into the literal text 'null'.
     */
    private static String getJSParam(String param) {
        // 转义后放入js单引号字符串，避免内容破坏js代码
        if (param != null) {
            param = param.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }
        return "'" + param + "'";
    }

    @SuppressLint("NewApi")
    public static String callJavaScript(Context context, WebView webview, String jsName, Object[] params) {
        StringBuffer sb = new StringBuffer();
        sb.append(jsName).append("(");
        for (Object obj : params) {
            sb.append(obj).append(",");
        }
        StringUtils.trimTail(sb, ',');//trim
        sb.append(");");
        // evaluateJavascript exists from API 19; older devices run the script through a
        // javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.evaluateJavascript(sb.toString(),
                    new ValueCallback<String>() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onReceiveValue(String value) {
                            // The value returned by the script is parsed leniently and then
                            // discarded; the reader is closed in finally even when parsing fails.
                            JsonReader reader = new JsonReader(new StringReader(value));
                            reader.setLenient(true);
                            try {
                                if (reader.peek() != JsonToken.NULL) {
                                    if (reader.peek() == JsonToken.STRING) {
                                        reader.nextString();
                                    }
                                }
                            } catch (IOException e) {
                                Log.e("TAG", "MainActivity: IOException", e);
                            } finally {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    });
        } else {
            webview.loadUrl("javascript:" + sb.toString());
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After DebugActivity closes, the template URL is read and loaded again so the page
        // matches the current setting; the cache is only cleared in debug builds.
        if (requestCode == REQUEST_CODE_DEBUG) {
            String templateURL = TemplateUtils.getTemplateUrl(getActivity());
            if (Logger.isDebug()) {
                mWebView.clearCache(true);//清除网页访问留下的缓存
                //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
                mWebView.clearHistory();//清除当前webview访问的历史记录
            }
            mWebView.loadUrl(templateURL);
        }
    }
}
