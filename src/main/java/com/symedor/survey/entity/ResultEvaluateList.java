/*
 * List response of evaluation results per class and term. Each item holds the student and teacher
 * survey link ids, score fields and an answer rate, all as strings.
 */
package com.symedor.survey.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultEvaluateList extends BaseEntity
{
	public ArrayList<Evaluate> data;
	
	public static class Evaluate extends BaseEntity implements Serializable
	{
		private static final long serialVersionUID = 1L;  
		/** 名称 */
        public String name;

        /** 学期名称 */
        public String term;

        /** 班级代号 */
        public String classcode;

        /** 班级名称 */
        public String classname;

        /** 学生问卷链接id */
        public String studentsqid;

        /** 老师问卷链接id */
        public String teachersqid;

        /** 评估得分 */
        public String evaluationscore;
        
        /**
         * Stored as a string like the other score fields, so any numeric use needs parsing first.
         */
        public String evaluationgrate;
        
        public String allscore;
        
        public String answerrate;

        public String id;
	}

}
