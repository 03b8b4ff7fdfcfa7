/*
 * A Serializable route plan: a title and its list of RouteInfo.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 行程
 */
public class GuideInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * RouteInfo must be Serializable for a GuideInfo to serialize.
	 */
	private List<RouteInfo> routes;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<RouteInfo> getRoutes() {
		return routes;
	}

	public void setRoutes(List<RouteInfo> routes) {
		this.routes = routes;
	}
}
