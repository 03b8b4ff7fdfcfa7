/* Stand-in for the outside Umeng social SDK: only the members the app calls, no network. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, QQ, SINA
}
