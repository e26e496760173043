/*
 * Chart response whose data part carries a unit string. ChartData also inherits the result,
 * errorcode and message fields.
 */
package com.symedor.survey.entity;

import java.io.Serializable;

public class ChartEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public ChartData data;

    public static class ChartData extends BaseEntity implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String unit;
    }

}
