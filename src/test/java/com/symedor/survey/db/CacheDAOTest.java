/*
 * Checks that insertOrUpdate replaces the content of an existing key, that empty or null content
 * leaves a stored value as it was, and that it stores nothing for a new key.
 */
package com.symedor.survey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symedor.survey.AppTestBase;
import com.symedor.survey.SurveyApplication;

import org.junit.Test;

public class CacheDAOTest extends AppTestBase {

	@Test
	public void insertOrUpdate() {
		CacheDAO cache = SurveyApplication.getCacheDAO();
		cache.insertOrUpdate("a", "1");
		cache.insertOrUpdate("b", "2");
		cache.insertOrUpdate("a", "3");
		// empty content is not stored
		cache.insertOrUpdate("b", "");
		cache.insertOrUpdate("b", null);
		cache.insertOrUpdate("c", "");
		assertEquals("3", cache.getContent("a"));
		assertEquals("2", cache.getContent("b"));
		assertNull(cache.getContent("c"));
	}
}
