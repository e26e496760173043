/*
 * List response of tasks shown by TaskAdapter. There, an empty resulturl hides the row arrow when
 * the adapter's type is "1".
 */
package com.symedor.survey.entity;

import java.util.ArrayList;

public class TaskList extends BaseEntity
{
    public ArrayList<Task> data;

    /**
     * Task has no base class, so it carries none of the result, errorcode or message fields.
     */
    public static class Task
    {
        /** 名称 */
        public String name;

        /** 学期名称 */
        public String semester;

        /** 开始时间 */
        public String starttime;

        /** 结束时间 */
        public String endtime;

        /** 创建者 */
        public String createuser;

        public String url;

        /** 查看问卷结果地址 */
        public String resulturl;

        public String type;
    }

}
