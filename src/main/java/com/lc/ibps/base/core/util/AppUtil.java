/*
 * Keeps the ApplicationContext in a static field once Spring calls setApplicationContext, so
 * static code can fetch beans and read properties. Every method dereferences that field, so
 * callers must run only after the context has injected it.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 静态访问运行中的Spring上下文，上下文启动时注入自身
 */
@Component
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	/**
	 * 第一个激活的profile，未激活时为Spring的默认profile
	 */
	public static String getProfilesActive() {
		Environment environment = context.getEnvironment();
		String[] profiles = environment.getActiveProfiles();
		// With active profiles dev and test this returns dev; with none active, the first entry of
		// Spring's default profile list is used.
		return profiles.length > 0 ? profiles[0] : environment.getDefaultProfiles()[0];
	}
}
