/*
 * List response of survey results, each with separate student and teacher start and end dates,
 * answer rates, survey link ids and a state code.
 */
package com.symedor.survey.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultList extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public ArrayList<Result> data;

    /**
     * Unlike the other item classes, Result does not extend BaseEntity, so it has no result,
     * errorcode or message fields.
     */
    public static class Result implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /** id */
        public String id;

        /** 名称 */
        public String name;

        public String term;

        public String studentstartdate;

        public String studentenddate;

        public String teacherstartdate;

        public String teacherenddate;

        /** 学生答题率 */
        public String studentrate;

        /** 教管部答题率 */
        public String departmentrate;

        /** 学生问卷链接id */
        public String studentsqid;

        /** 老师问卷链接id */
        public String teachersqid;

        /** 0进行时,1已结束,2新建 */
        public String state;

        @Override
        public boolean equals(Object o)
        {
            // Two results are equal when their id strings match, and hashCode uses id too. As a
            // result, a list's contains or a HashSet treats results with the same id as one. Any
            // other type falls through to Object's identity check and gives false.
            if (o instanceof Result)
            {
                Result entity = (Result)o;
                return this.id.equals(entity.id);
            }
            else
            {
                return super.equals(o);
            }
        }

        @Override
        public int hashCode()
        {
            return id.hashCode();
        }
    }

}
