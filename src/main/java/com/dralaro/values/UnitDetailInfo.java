/*
 * Serializable bean for one unit, carrying its text details, coordinates, like count, pictures and
 * optional app; setters store values unchecked and the views read them directly.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 单位(景点、景区、商家)
 */
public class UnitDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Sent as the target id of a unit like request in LianShuTiTuView.
	 */
	private String unit_id;
	private String unit_name;
	private String unit_type;
	/**
	 * A thumbnail that is either a backend picture sized through PicDictToll or, in offline mode,
	 * a file name under the site's image folder, which MainTuiJianView trims before use; null
	 * means the default picture.
	 */
	private String thumb_url;
	private String address;
	private String brief;
	private String tag;
	/**
	 * Like count as text; LianShuTiTuView reads it with Integer.parseInt, so it must hold a
	 * decimal integer.
	 */
	private String saygood;
	/**
	 * MainTuiJianView parses both with Double.parseDouble and computes a distance only when
	 * neither is null.
	 */
	private String latitude;
	private String longitude;
	private String contact_info;
	private String open_time;
	private String price_average;
	private String traffic_info;
	private String introduction;
	/**
	 * Pictures for DetailPicViewPager; null or empty shows the default image instead of the pager.
	 */
	private List<ImageInfo> images;
	/**
	 * When non-null, LianShuTiTuView shows the menu row and the way into the scenic area.
	 */
	private AppInfo app;

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

	public String getUnit_type() {
		return unit_type;
	}

	public void setUnit_type(String unit_type) {
		this.unit_type = unit_type;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSaygood() {
		return saygood;
	}

	public void setSaygood(String saygood) {
		this.saygood = saygood;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getContact_info() {
		return contact_info;
	}

	public void setContact_info(String contact_info) {
		this.contact_info = contact_info;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getPrice_average() {
		return price_average;
	}

	public void setPrice_average(String price_average) {
		this.price_average = price_average;
	}

	public String getTraffic_info() {
		return traffic_info;
	}

	public void setTraffic_info(String traffic_info) {
		this.traffic_info = traffic_info;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public AppInfo getApp() {
		return app;
	}

	public void setApp(AppInfo app) {
		this.app = app;
	}
}
