/*
 * Template response giving a version number, a url, and a zipstr that holds an html index string
 * and a list of js strings.
 */
package com.symedor.survey.entity;

import java.util.ArrayList;

public class TemplateEntity extends BaseEntity
{
    public int version;

    public String url;

    public ZipStr zipstr;

    public static class ZipStr
    {
        public String htmlindex;

        public ArrayList<String> js;
    }
}
