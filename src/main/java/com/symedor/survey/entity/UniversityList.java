/*
 * A list of universities, each with a name, code and host, as plain public fields.
 */
package com.symedor.survey.entity;

import java.util.ArrayList;

public class UniversityList extends BaseEntity
{
    public ArrayList<University> data;

    public static class University
    {
        public String name;

        public String code;

        public String host;
    }
}
