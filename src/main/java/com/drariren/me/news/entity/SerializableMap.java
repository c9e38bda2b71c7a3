/*
 * Serializable holder for an Integer-to-String map, used to pass it through a Bundle; the map put
 * in must itself be serializable.
 */
package com.drariren.me.news.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map through a Bundle (putSerializable).
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<Integer, String> map;

	public Map<Integer, String> getMap() {
		return map;
	}

	public void setMap(Map<Integer, String> map) {
		this.map = map;
	}
}
