/*
 * List response of terms, each with a code, a name and a boolean flag marking the current term.
 */
package com.symedor.survey.entity;

import java.util.ArrayList;

public class TermsList extends BaseEntity
{
    public ArrayList<Terms> data;

    public static class Terms
    {
        public String code;

        public String name;

        public boolean iscurrent;
    }
}
