/*
 * Exercises RedisUtil's static calls against the Redis that CallerConfig sets up: caching and
 * reading back objects, expiry, and deleting one key or the keys that match a pattern. Every key
 * starts with PREFIX, and the matching keys are deleted before each test, so tests do not depend
 * on each other. The injected template reads TTLs directly to see what RedisUtil set.
 */
package com.xz.common.utils.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import com.xz.common.utils.CallerConfig;
import com.xz.common.utils.pager.DataPager;

/** Needs Redis on 127.0.0.1:6379. */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = CallerConfig.class)
public class RedisUtilTest {

	private static final String PREFIX = "xz-common-test:";

	@Autowired
	private StringRedisTemplate template;

	@Before
	public void clean() {
		// This also asserts that deleteMulti returns true when nothing matches, as on a first run.
		assertTrue(RedisUtil.deleteMulti(PREFIX + "*"));
	}

	@Test
	public void cachesAnObjectAndReadsItBack() {
		DataPager<String> pager = new DataPager<String>();
		// The read returns a different instance, so the pager is compared by its toString.
		pager.setRows(Arrays.asList("a", "b"));
		pager.setTotal(2);
		RedisUtil.set(PREFIX + "pager", pager);
		assertEquals(pager.toString(), RedisUtil.get(PREFIX + "pager").toString());
		// Setting null leaves the stored value in place, and the pager is still read back
		// afterwards.
		RedisUtil.set(PREFIX + "pager", null);
		assertEquals(pager.toString(), RedisUtil.get(PREFIX + "pager").toString());
		// A key that was never set reads as null rather than throwing.
		assertNull(RedisUtil.get(PREFIX + "absent"));
	}

	@Test
	public void expiresOnlyWithATimeout() {
		RedisUtil.set(PREFIX + "timed", "v", 100);
		// getExpire without a unit returns seconds, so a timeout of 100 must give a TTL from 1 to
		// 100.
		long ttl = template.getExpire(PREFIX + "timed");
		assertTrue("ttl " + ttl, ttl > 0 && ttl <= 100);
		// A timeout of 0 replaces the timed key with one that has no expiry (TTL -1) and keeps its
		// value.
		RedisUtil.set(PREFIX + "timed", "v", 0);
		assertEquals(-1L, (long) template.getExpire(PREFIX + "timed"));
		assertEquals("v", RedisUtil.get(PREFIX + "timed"));
	}

	@Test
	public void evictsOneKeyOrTheKeysThatMatch() {
		RedisUtil.set(PREFIX + "one", 1);
		assertTrue(RedisUtil.delete(PREFIX + "one"));
		assertNull(RedisUtil.get(PREFIX + "one"));

		RedisUtil.set(PREFIX + "a:1", 1);
		RedisUtil.set(PREFIX + "a:2", 2);
		RedisUtil.set(PREFIX + "b", 3);
		// The pattern "a:*" matches a:1 and a:2 but not b, which must survive deleteMulti with its
		// value.
		assertEquals(2, RedisUtil.getKeys(PREFIX + "a:*").size());
		assertTrue(RedisUtil.deleteMulti(PREFIX + "a:*"));
		assertTrue(RedisUtil.getKeys(PREFIX + "a:*").isEmpty());
		assertEquals(3, RedisUtil.get(PREFIX + "b"));
		assertTrue(RedisUtil.deleteMulti(PREFIX + "a:*"));
	}
}
