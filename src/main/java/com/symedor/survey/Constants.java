/*
 * Holds app-wide constants: server endpoints with '@' query slots, role and statistics-type codes,
 * activity request codes and localized tab labels. The label tables are filled in static
 * initializers that read strings through SurveyApplication.getInstance(). So the class must first
 * be used only after SurveyApplication.onCreate has stored the instance; used earlier,
 * getInstance() is still null and class initialization fails. The Role values are what
 * SurveyApplication compares against the stored login role.
 */
package com.symedor.survey;

import android.util.SparseArray;

/**
 * Constants
 */
public class Constants {
    /**
     * Kept as a String, not an int, so it can be placed straight into query text such as the
     * surveytype slot of GET_TASK.
     */
    public static final String SURVEY_TYPE_ALL = "0"; // 调查类型为综合“0”

    /**
     * Matches the entry count of each label table below: every one is filled with exactly two
     * keys, 0 and 1.
     */
    public static final int TAB_SIZE = 2;

    public static final String CHANNEL = "UMENG_CHANNEL";

    // 模版地址
    public static final String TEMPLATE_DEF_URL = "file:///android_asset/chart/temp_chart.html";

    // 统计对象文件地址
    public static final String STAT_OBJ_STUDENT_JSON = "config/stat_obj_student.json";
    /**
     * Relative paths under "config/" with no leading slash; the teacher and admin variants differ
     * only in file name.
     */
    public static final String STAT_OBJ_TEACHER_JSON = "config/stat_obj_teacher.json";
    public static final String STAT_OBJ_TEACHER_ALL = "config/stat_obj_teacher_all.json";
    public static final String STAT_OBJ_ADMIN_ALL = "config/stat_obj_admin_all.json";

    /**
     * 通知详情的requestCode
     */
    public static class RequestCode {
        /**
         * Three consecutive values (9009, 9010, 9011), so a result callback can tell the detail,
         * set-publish-date and immediate-publish-date flows apart.
         */
        public static final int DETAIL = 9009;
        public static final int SET_PUBLISH_DATE = 9010;
        public static final int SET_IM_PUBLISH_DATE = 9011;
    }

    /**
     * 用户角色 学生、老师、管理员
     */
    public static class Role {
        /**
         * Compared with LoginData.role in SurveyApplication.isStudent and isAdmin; TEACHER is the
         * value that matches neither check.
         */
        public static final int STUDENT = 0;
        public static final int TEACHER = 1;
        public static final int ADMIN = 2;
    }

    /**
     * 任务Tab展示的名称
     */
    public static final SparseArray<String> TABS_NAME_TASK = new SparseArray<>();

    static {
        // Runs on first use of Constants and calls getString on the application instance, which is
        // null before SurveyApplication.onCreate; using Constants that early throws during class
        // initialization.
        TABS_NAME_TASK.append(0, SurveyApplication.getInstance().getString(R.string.status_0));
        TABS_NAME_TASK.append(1, SurveyApplication.getInstance().getString(R.string.status_1));
    }

    /**
     * 评估Tab展示的名称
     */
    public static final SparseArray<String> TABS_NAME_EVALUATION = new SparseArray<>();

    static {
        // Uses the same keys 0 and 1 as TABS_NAME_TASK, so both tables can be indexed by the same
        // tab position.
        TABS_NAME_EVALUATION.append(0, SurveyApplication.getInstance().getString(R.string.status_2));
        TABS_NAME_EVALUATION.append(1, SurveyApplication.getInstance().getString(R.string.status_3));
    }

    /**
     * 筛选界面按钮名称
     */
    public static final SparseArray<String> FILTER_TABS_NAME = new SparseArray<>();

    static {
        // Keys 0 and 1 again, one per filter button.
        FILTER_TABS_NAME.append(0, SurveyApplication.getInstance().getString(R.string.filter_0));
        FILTER_TABS_NAME.append(1, SurveyApplication.getInstance().getString(R.string.filter_1));
    }

    /**
     * 筛选/统计类型, "班级"、"课程"等等
     */
    public static class StatsType {
        /**
         * Codes 1 to 10 are consecutive; the two special codes below sit far away at 9999 and 9998
         * so they cannot collide with a real statistics type.
         */
        public static final int CLASS = 1;
        public static final int COURSE = 2;
        public static final int COURSE_BIG = 3;
        public static final int COURSE_SMALL = 4;
        public static final int COURSE_TYPE = 5;
        public static final int COURSE_DEPARTMENT = 6;
        public static final int COURSE_SCHOOL = 7;
        public static final int COURSE_SEMESTER = 8;
        public static final int COURSE_MAJOR = 9;
        public static final int COURSE_GRADE = 10;

        // 使用其他常量来指定此处的统计对象时的常量值
        public static final int COURSE_STAT_OBJ = 9999;
        /**
         * Sits one below COURSE_STAT_OBJ; both are flags for choosing the object through other
         * constants, not real statistics types.
         */
        public static final int COURSE_SCOPE = 9998;
    }

    /**
     * url地址
     */
    public static final class Url {
        /**
         * Returned by SurveyApplication.getBaseUrl when no "host" preference has been saved; the
         * relative endpoint paths in this class start with "/" and carry no host of their own.
         */
        public static final String URL_HOST = "http://ce.vendor.example/";

        /**
         * Absolute URL that does not use the configurable host; its five '@' slots appear in the
         * order version, client type, channel code, system type, plant.
         */
        public static final String URL_CHECK_VERSION = "http://ciadmin.vendor.example/api/Login.aspx?action=checkversion&version=@&clienttype=@&channelcode=@&systemtype=@&plant=@";
        /**
         * A separate admin host, distinct from URL_HOST, shared by the version-check and
         * template-version URLs.
         */
        public static final String CI_HOST = "http://ciadmin.vendor.example";

        /**
         * 模版版本检查接口
         */
        public static final String CHECK_TEMPLATE_VERSION = "http://ciadmin.vendor.example/api/Login.aspx?action=gettemplateversion&userid=@&systemtype=@&version=@";
        /**
         * 登录接口
         */
        public static final String URL_LOGIN = "/api/mi/login?universitycode=@&username=@&password=@";
        /**
         * 任务接口(综合)
         */
        public static final String GET_TASK = "/api/mi/mytasks?surveytype=@&type=@";

        /** 根据学期取得所有的评估节点(综合) */
        public static final String GET_EVALUATION_STAGE = "/api/mi/stage?term=@";
        /** 即时评估(综合) */
        public static final String GET_EVALUATION_IMMEDIATE = "/api/mi/immediate";
        /** 根据学期获取评估结果 */
        public static final String GET_EVALUATION_RESULT = "/api/mi/myevaluates?term=@";

        /** 获取可以进行筛选的项目 */
        public static final String GET_COMMON_DATA = "/api/mi/reportfilter?statstype=@";

        /**
         * 校长统计图表
         */
        public static final String GET_ADMIN_CHART_DATA = "/api/mi/getreport?type=@&computetype=@&semester=@&department=@&major=@&grade=@";
        /**
         * 老师统计图表
         */
        public static final String GET_TEACHER_CHART_DATA = "/api/mi/teachchart?type=@&computetype=@&departmentcode=@&sqid=@&classcode=@";
        /**
         * 学期
         */
        public static final String GET_TERMS = "/api/mi/terms";

        /**
         * 老师可选的统计对象
         */
        public static final String GET_TEACHER_SCOPE = "/api/mi/teachsurveyscopes?classcode=@";

        /**
         * 修改密码
         */
        public static final String MODIFY_PWD = "/api/mi/changepassword?oldpassword=@&newpaaasword=@&usercode=@";

        /**
         * 注册通知推送
         */
        public static final String REGISTER_PUSH = "/api/mi/registerpush?tag=@&alias=@&deviceid=@&plant=2";

        /**
         * 取消注册通知推送
         */
        public static final String REMOVE_REGISTER_PUSH = "/api/mi/removepush?tag=@&alias=@&deviceid=@&plant=2";

        /**
         * 反馈接口
         */
        public static final String FEEDBACK = "/api/mi/feedback";

        /**
         * 调查结果列表接口
         */
        public static final String GET_RESULT_LIST = "/api/mi/resultevaluates";

        /** 接口版本 */
        public static final String INTERFACE_VER = "3";

        /** “大学列表”接口 */
        public static final String GET_UNIVERSITIES = "http://ce.vendor.example//api/mi/universitys";

        /** 对应立即开始评估接口 */
        public static final String IM_PUBLISH = "/api/mi/publishimmediate";

        /** 校长发布评估 */
        public static final String PUBLISH = "/api/mi/publishtask";

        /** 对应老师设置评估发布时间接口 */
        public static final String SET_PUBLISH_DATE = "/api/mi/settask";

        /** 对应校长设置即时评估发布时间接口 */
        public static final String SET_IM_PUBLISH_DATE = "/api/mi/setimmediatetime";
    }
}
