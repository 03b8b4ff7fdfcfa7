/*
 * Wraps one UMSocialService for sharing to Sina. The constructor installs SSO, setShareContent
 * must be called before openShare to set text, image and link, and the host must pass its
 * onActivityResult here for SSO sign-in to finish.
 */
package com.dralaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Share of a detail page: text, picture and link, through the share service.
 */
public class UMengShareUtil {
	private Context context;
	/**
	 * Each instance asks the factory with the same "com.umeng.share" descriptor.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public UMengShareUtil(Context context) {
		this.context = context;
		// 新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * @param content 分享文字
	 * @param picUrl 分享图片
	 * @param url 点击打开的链接
	 */
	public void setShareContent(String content, String picUrl, String url) {
		mController.setShareContent(content);
		// The link is attached to the image, so it goes out only as part of the picture.
		UMImage image = new UMImage(context, picUrl);
		image.setTargetUrl(url);
		mController.setShareMedia(image);
	}

	public void openShare(Activity activity) {
		// Limits the share panel to Sina alone, overwriting any platforms set earlier.
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
		mController.openShare(activity, false);
	}

	public void clearListeners() {
		// Clears the listeners on the shared config, not just ones this instance added.
		mController.getConfig().cleanListeners();
	}

	/** 使用SSO授权必须调用 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Looks the handler up by requestCode, so results that belong to other requests find none
		// and are ignored.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
