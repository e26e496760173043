/*
 * Checks the common getUrlWithParams. It fills each @ in order with the URL-encoded argument, and
 * null gives nothing. The app's version always adds version and channel, and adds token and
 * universitycode after a login. getUrlKey drops the token parameter, so a cache key stays the same
 * across logins and with or without the base URL.
 */
package com.symedor.survey.util;

import static org.junit.Assert.assertEquals;

import com.symedor.survey.AppTestBase;
import com.symedor.survey.SurveyApplication;

import org.junit.Test;

/** Both UrlUtils: com.symedor.common.util's and this package's. */
public class UrlUtilsTest extends AppTestBase {

	@Test
	public void fillsParamsAndCommonFields() throws Exception {
		assertEquals("a?x=1&y=b%20c%2B&z=", com.symedor.common.util.UrlUtils.getUrlWithParams("a?x=@&y=@&z=@",
				new String[] { "1", "b c+", null }));
		assertEquals("/api/mi/universitys?version=3&channel=webSite", UrlUtils.getUrlWithParams("/api/mi/universitys"));
		loginAs("s001", "123456");
		assertEquals("/api/mi/stage?term=2015-2016-1&version=3&channel=webSite&token="
				+ SurveyApplication.getLoginData().token + "&universitycode=10001",
				UrlUtils.getUrlWithParams("/api/mi/stage?term=@", "2015-2016-1"));
	}

	@Test
	public void cacheKey() throws Exception {
		// The token is removed wherever it sits, along with its &, and a query left empty loses
		// its ?.
		assertEquals("a?b=1", com.symedor.common.util.UrlUtils.getUrlKey("a?token=t&b=1"));
		assertEquals("a?b=1&c=2", com.symedor.common.util.UrlUtils.getUrlKey("a?b=1&token=u&c=2"));
		assertEquals("a", com.symedor.common.util.UrlUtils.getUrlKey("a?token=u"));
		loginAs("s001", "123456");
		String path = UrlUtils.getUrlWithParams("/api/mi/mytasks?surveytype=@&type=@", "0", "1");
		String key = "api/mi/mytasks?surveytype=0&type=1&version=3&channel=webSite&universitycode=10001";
		assertEquals(key, UrlUtils.getUrlKey(path));
		assertEquals(key, UrlUtils.getUrlKey(SurveyApplication.getBaseUrl() + path));
		// a new login has a new token, but the same key
		loginAs("s001", "123456");
		assertEquals(key, UrlUtils.getUrlKey(SurveyApplication.getBaseUrl()
				+ UrlUtils.getUrlWithParams("/api/mi/mytasks?surveytype=@&type=@", "0", "1")));
	}
}
