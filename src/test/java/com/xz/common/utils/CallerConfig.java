package com.xz.common.utils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import com.xz.common.utils.context.SpringBeanUtil;

/**
 * The Spring configuration that a calling application keeps for this library: Redis on this
 * machine, the "stringRedisTemplate" bean that RedisUtil looks up, and SpringBeanUtil.
 */
@Configuration
public class CallerConfig {

	@Bean
	public JedisConnectionFactory redisConnectionFactory() {
		// Local Redis on the default port, which RedisUtilTest expects.
		return new JedisConnectionFactory(new RedisStandaloneConfiguration("127.0.0.1", 6379));
	}

	/**
	 * The bean name comes from the method name and must stay "stringRedisTemplate", the name
	 * RedisUtil looks up.
	 */
	@Bean
	public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
		return new StringRedisTemplate(redisConnectionFactory);
	}

	/**
	 * Without this bean SpringBeanUtil never gets a context, and every static lookup fails.
	 */
	@Bean
	public SpringBeanUtil springBeanUtil() {
		return new SpringBeanUtil();
	}
}
