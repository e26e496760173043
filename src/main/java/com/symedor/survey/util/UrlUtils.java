/*
 * Builds request URLs and cache keys for the survey server. getUrlWithParams fills the path
 * through the common UrlUtils, then appends the interface version and the URL-encoded channel from
 * the app metadata, plus the token and university code once a login is stored. getUrlKey reduces a
 * URL to a key so that a relative path and the same path under getBaseUrl() give the same key.
 */
package com.symedor.survey.util;

import android.net.Uri;

import com.symedor.common.util.MetadataUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.entity.LoginEntity;

/**
 * 接口地址: 填充参数, 并加上BasePostUrlTask同样的公共参数
 */
public class UrlUtils {

    public static String getUrlWithParams(String url, String... params) {
        url = com.symedor.common.util.UrlUtils.getUrlWithParams(url, params);
        // The public parameters start the query with "?" only when the filled URL has none yet, so
        // "list" becomes "list?version=..." while "list?page=1" becomes "list?page=1&version=...".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?")
                .append("version=").append(Constants.Url.INTERFACE_VER).append("&channel=")
                .append(Uri.encode(MetadataUtils.getMetadata(SurveyApplication.getInstance(), Constants.CHANNEL)));
        LoginEntity.LoginData loginData = SurveyApplication.getLoginData();
        // Before login only version and channel are added.
        if (loginData != null) {
            sb.append("&token=").append(Uri.encode(loginData.token))
                    .append("&universitycode=").append(Uri.encode(loginData.universitycode));
        }
        return sb.toString();
    }

    /**
     * 缓存key: 相对地址与getBaseUrl()下的同一地址相同(去掉BaseUrl和多余的"/"), token由common的getUrlKey去掉
     */
    public static String getUrlKey(String url) {
        String base = SurveyApplication.getBaseUrl();
        if (url.startsWith(base)) {
            url = url.substring(base.length());
        }
        // Absolute URLs on other hosts are left alone so their "//" after the scheme survives; on
        // a relative path, runs of slashes collapse and one leading slash is dropped, so
        // "/api//list" becomes "api/list".
        if (!url.startsWith("http")) {
            url = url.replaceAll("/+", "/").replaceFirst("^/", "");
        }
        return com.symedor.common.util.UrlUtils.getUrlKey(url);
    }
}
