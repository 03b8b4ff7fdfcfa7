/*
 * A Serializable bundle of one home-page load: the app entry, a like count, menu entries, and two
 * lists of UnitDetailInfo. Every nested type must be Serializable for the bundle to serialize.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据
 */
public class MainInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private AppInfo appInfo;
	/**
	 * Text, so it needs parsing before Utils.dianZan can format it.
	 */
	private String saygoodNum;
	private List<MenuInfo> typeList;
	/**
	 * nearList and promoteList share one element type, so either can feed the same list row code.
	 */
	private List<UnitDetailInfo> nearList;
	private List<UnitDetailInfo> promoteList;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getSaygoodNum() {
		return saygoodNum;
	}

	public void setSaygoodNum(String saygoodNum) {
		this.saygoodNum = saygoodNum;
	}

	public List<MenuInfo> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<MenuInfo> typeList) {
		this.typeList = typeList;
	}

	public List<UnitDetailInfo> getNearList() {
		return nearList;
	}

	public void setNearList(List<UnitDetailInfo> nearList) {
		this.nearList = nearList;
	}

	public List<UnitDetailInfo> getPromoteList() {
		return promoteList;
	}

	public void setPromoteList(List<UnitDetailInfo> promoteList) {
		this.promoteList = promoteList;
	}
}
