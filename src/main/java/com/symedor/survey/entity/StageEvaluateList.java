/*
 * List response of stage evaluations. StageEvaluationAdapter shows each item's name, course name,
 * start date and end date.
 */
package com.symedor.survey.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class StageEvaluateList extends BaseEntity
{

    public ArrayList<StageEvaluate> data;

    public static class StageEvaluate extends BaseEntity implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /** 名称 */
        public String name;

        /** 学期代号 */
        public String term;

        /**
         * The course code travels alongside the course name, but the adapter does not display it.
         */
        public String coursecode;

        public String coursename;

        /** 开始时间 */
        public String startdate;

        /** 结束时间 */
        public String enddate;

        /** 答题率 */
        public String answerrate;

        /** 跳转地址 */
        public String url;
    }

}
