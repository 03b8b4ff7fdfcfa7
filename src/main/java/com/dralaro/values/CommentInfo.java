/*
 * A Serializable comment bean: id, text, time as a string, and the author.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 评论
 */
public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String time;
	/**
	 * Serialized together with the comment, so UserInfo must be Serializable too.
	 */
	private UserInfo user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
