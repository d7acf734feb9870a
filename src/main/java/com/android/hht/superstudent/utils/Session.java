package com.android.hht.superstudent.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内共享的数据
 */
public class Session {
	private static final Session session = new Session();
	private final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();

	public static Session getSession() {
		return session;
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void put(String key, Object value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public void remove(String key) {
		map.remove(key);
	}
}
