/* Stand-in for the outside Umeng social SDK: only the members the app calls, no network. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private final String url;
	private String targetUrl;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	@Override
	public String toUrl() {
		return url;
	}
}
