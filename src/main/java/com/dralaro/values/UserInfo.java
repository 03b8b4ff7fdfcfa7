/*
 * Serializable bean for the signed-in user; the token goes with like requests, while nickname and
 * avatar URL are what comment rows display.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String token;
	private String nickname;
	private String avatar;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
