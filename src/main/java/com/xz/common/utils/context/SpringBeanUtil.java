package com.xz.common.utils.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Keeps the application context it is given, so that static code can look up beans. The calling
 * application registers this class as a bean in its own context.
 */
public class SpringBeanUtil implements ApplicationContextAware {

	/**
	 * Static, so a later context replaces an earlier one for every caller.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		SpringBeanUtil.applicationContext = applicationContext;
	}

	public static <T> T getBean(String name, Class<T> clazz) {
		// Null until Spring calls setApplicationContext, so any call before then throws
		// NullPointerException.
		return applicationContext.getBean(name, clazz);
	}
}
