/*
 * Login response whose data holds the session token, the user's code and name, the university's
 * code and name, and the role.
 */
package com.symedor.survey.entity;

import java.io.Serializable;

/**
 * Login返回数据
 * 
 */
public class LoginEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** data */
    public LoginData data;

    /**
     * 登录用户信息
     */
    public static class LoginData extends BaseEntity implements Serializable
    {
        /**
         * The fields below default to empty strings and role defaults to 0, so a value missing
         * from the response reads as "" or 0 rather than null.
         */
        private static final long serialVersionUID = 1L;

        /** 用户token */
        public String token = "";

        /** 用户名code */
        public String usercode = "";

        /** 用户名真实姓名 */
        public String username = "";

        /** 高校code */
        public String universitycode = "";

        /** 高校名称 */
        public String universityname = "";

        /** 角色0教师1学生 */
        public int role = 0;
    }

}
