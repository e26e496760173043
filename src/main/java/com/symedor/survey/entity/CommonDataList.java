/*
 * List response of code-and-name items, where two items count as equal when their codes match.
 */
package com.symedor.survey.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonDataList extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public ArrayList<CommonData> data;

    /**
     * 任务类型
     */
    public static class CommonData extends BaseEntity implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /** 类型代号 */
        public String code;

        /** 类型名称 */
        public String name;

        public String id;

        public String iscurrent;

        public CommonData(String code, String name)
        {
            // id is set to the same value as code.
            this.id = code;
            this.code = code;
            this.name = name;
        }

        @Override
        public boolean equals(Object o)
        {
            // equals and hashCode both use code only, so two items with code "1" but different
            // names are equal and collapse to one entry in a HashSet. Any other object type falls
            // through to BaseEntity, which keeps Object's identity check and so returns false.
            if (o instanceof CommonData)
            {
                CommonData entity = (CommonData)o;
                return this.code.equals(entity.code);
            }
            else
            {
                return super.equals(o);
            }
        }

        @Override
        public int hashCode()
        {
            return code.hashCode();
        }
    }
}
