/*
 * Static Redis cache helpers that store each value, serialized, in a hash whose key and field are
 * both the cache key, and read it back from that same pair. Writes clear the key first and may set
 * an expiry in seconds. Deletes by key, key set or pattern log any exception and return false
 * instead of throwing. All calls share one template resolved when the class loads.
 */
package com.xz.common.utils.redis;

import com.xz.common.utils.context.SpringBeanUtil;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.TimeoutUtils;

/**
 * RedisUtil 缓存
 * 
 */
public class RedisUtil {

	private static final Logger log = LoggerFactory.getLogger(RedisUtil.class);

	/**
	 * Resolved once during class initialization and shared by every method.
	 */
	private static RedisTemplate<String, ?> redisTemplate = SpringBeanUtil.getBean("stringRedisTemplate",
			RedisTemplate.class);

	/**
	 * A null value is skipped, leaving any existing entry untouched; the timeout of 0 means no
	 * expiry is set.
	 */
	public static void set(final String key, final Object value){
		if (value != null) {
			set(key, value, 0L);
		}
	}

	/**
	 * Stores the value in a hash under the key, using the key as the field name as well.
	 */
	public static void set(final String key, final Object value, final long timeout) {
		
		redisTemplate.execute(new RedisCallback<Object>() {
			
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				// Deleting first removes any earlier value or data type under the key, so hSet
				// does not meet a key of another type.
				connection.del(redisTemplate.getStringSerializer().serialize(key));
				connection.hSet(redisTemplate.getStringSerializer().serialize(key), redisTemplate.getStringSerializer().serialize(key), RedisSerializeUtils.serialize(value));
				boolean flg = true;
				// Timeout is in seconds, e.g. 300 expires the entry after five minutes; an expiry
				// failure is only logged, and the value stays stored without an expiry.
				if (timeout > 0) {
					try {
						flg = connection.expire(redisTemplate.getStringSerializer().serialize(key), TimeoutUtils.toSeconds(timeout, TimeUnit.SECONDS));
					} catch (Exception e) {
						log.error("设置异常缓存有效时间异常，key:" + key, e);
					}
				}
				return flg;
			}
		});
		
	}

	/**
	 * Returns false only when the delete throws; a missing key still yields true.
	 */
	public static boolean delete(final String key) {
		boolean isSuccess = false;
		try {
			redisTemplate.delete(key);
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			log.error("清理缓存信息异常", e);
		}
		return isSuccess;
	}

	
	public static boolean delete(Set<String> keys) {
		boolean isSuccess = false;
		try {
			redisTemplate.delete(keys);
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			log.error("清理缓存信息异常", e);
		}
		return isSuccess;
	}

	public static Object get(final String key){
		return redisTemplate.execute(new RedisCallback<Object>() {

			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				// Reads the key/field pair that set writes; an absent entry gives null.
				byte[] value = connection.hGet(redisTemplate.getStringSerializer().serialize(key), redisTemplate.getStringSerializer().serialize(key));
				if(value == null){
					return null;
				}
				return RedisSerializeUtils.deserialize(value);
			}

		});
	}
	public static Set<String> getKeys(final String keyPattern) {
		return redisTemplate.keys(keyPattern);
	}

	public static boolean deleteMulti(String keyPattern) {
		boolean isSuccess = false;
		try {
			Set<String> keys = getKeys(keyPattern);
			// A pattern matching no keys counts as success and returns true.
			if (CollectionUtils.isNotEmpty(keys)) {
				isSuccess = delete(keys);
			}else{
				isSuccess =true;
			}
		} catch (Exception e) {
			isSuccess = false;
			log.error("批量清理缓存信息异常,keyPattern:" + keyPattern, e);
		}
		return isSuccess;
	}
}
