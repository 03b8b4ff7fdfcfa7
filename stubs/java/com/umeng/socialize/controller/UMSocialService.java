/* Stand-in for the outside Umeng social SDK: only the members the app calls, no network. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-in answers "cancelled" unless a test gave the platform an account with setTestAccount.
 * Each share is recorded in SHARED and reported as a success.
 */
public class UMSocialService {

	/** One recorded share. */
	public static class Shared {
		public final List<SHARE_MEDIA> platforms;
		public final String content;
		public final UMediaObject media;

		Shared(List<SHARE_MEDIA> platforms, String content, UMediaObject media) {
			this.platforms = platforms;
			this.content = content;
			this.media = media;
		}
	}

	/** Every share made, oldest first. */
	public static final List<Shared> SHARED = new ArrayList<Shared>();

	private static final Map<SHARE_MEDIA, Object[]> accounts = new HashMap<SHARE_MEDIA, Object[]>();

	/** Test hook: the platform signs in as this account and gives this profile. */
	public static void setTestAccount(SHARE_MEDIA platform, String uid, String accessToken,
			Map<String, Object> profile) {
		accounts.put(platform, new Object[] { uid, accessToken, profile });
	}

	/** Test hook: no platform account any more. */
	public static void clearTestAccounts() {
		accounts.clear();
	}

	private String content;
	private UMediaObject media;

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Object[] account = accounts.get(platform);
		if (account == null) {
			listener.onCancel(platform);
		} else {
			Bundle value = new Bundle();
			value.putString("uid", (String) account[0]);
			value.putString("access_token", (String) account[1]);
			listener.onComplete(value, platform);
		}
	}

	@SuppressWarnings("unchecked")
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Object[] account = accounts.get(platform);
		if (account == null) {
			listener.onComplete(-1, null);
		} else {
			listener.onComplete(200, (Map<String, Object>) account[2]);
		}
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		SHARED.add(new Shared(Arrays.asList(getConfig().getPlatforms()), content, media));
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
