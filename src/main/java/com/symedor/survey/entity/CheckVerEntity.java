/*
 * Version-check response whose data gives the version code and name, the update text, a download
 * url and a db version.
 */
package com.symedor.survey.entity;

public class CheckVerEntity extends BaseEntity
{
    public DataEntity data;

    public static class DataEntity
    {
        public String versioncode;

        public String versionname;

        public String updateContent;

        public String url;

        /**
         * Defaults to "" rather than null, and dbversion defaults to 0.
         */
        public String forceupdate = "";

        public int dbversion;
    }
}
