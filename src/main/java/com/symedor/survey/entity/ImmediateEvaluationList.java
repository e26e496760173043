/*
 * List response of evaluations. Each item carries dates, an answer rate, a url, a state and a
 * survey type, and is identified by guid for equality and hashing.
 */
package com.symedor.survey.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ImmediateEvaluationList extends BaseEntity
{
    public ArrayList<ImmediateEvaluation> data;

    public static class ImmediateEvaluation extends BaseEntity implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /** 名称 */
        public String name;

        /** 开始时间 */
        public String startdate;

        /** 结束时间 */
        public String enddate;

        /** 答题率 */
        public String answerrate;

        /** 跳转地址 */
        public String url;

        /** 状态代码 1为未答题 2为已答题 */
        public String state;

        /** 状态代号 已答题or未答题 */
        public String statename;

        /** 问卷类型 teacher student */
        public String type;

        /** 问卷id */
        public String guid;

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        /**
         * This is the only constructor, so every item is created with its type already set.
         */
        public ImmediateEvaluation(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            // Prints only state, statename and type, leaving out name, dates and guid.
            return "ImmediateEvaluation [state=" + state + ", statename=" + statename
                    + ", type=" + type + "]";
        }

        @Override
        public boolean equals(Object o)
        {
            // Two evaluations are equal when their guid strings match, and hashCode uses the same
            // guid. This means list and set lookups go by guid alone. Any other type falls through
            // to Object's identity check and gives false.
            if (o instanceof ImmediateEvaluation)
            {
                ImmediateEvaluation evaluation = (ImmediateEvaluation)o;
                return this.guid.equals(evaluation.guid);
            }
            else
            {
                return super.equals(o);
            }
        }

        @Override
        public int hashCode()
        {
            return guid.hashCode();
        }
    }
}
