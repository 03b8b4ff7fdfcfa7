/*
 * Posts a comment on an item for the signed-in user. faSong rejects empty text, looks up a user
 * and, if none is found, opens LoginActivity instead of posting. Otherwise it sends CommentPostAPI
 * and hides the keyboard at once; on code 0 the result clears the box, calls CommentToolIF.isOK
 * and broadcasts com.dralaro.commentUpdata.
 */
package com.dralaro.tolls;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

/**
 * 发表评论：检查内容和登录，发送成功后清空输入框、通知宿主并广播 com.dralaro.commentUpdata
 */
public class CommentTool {
	private Context mContext;
	private CommentToolIF commentToolIF;

	public CommentTool(Context context, CommentToolIF commentToolIF) {
		this.mContext = context;
		this.commentToolIF = commentToolIF;
	}

	/**
	 * @param userInfo 宿主当前的用户，为 null 时从 "user" 缓存读取
	 * @param type 评论对象类型，如 "unit"
	 * @param id 评论对象 id
	 */
	public void faSong(final EditText ed_comment, UserInfo userInfo, String type, String id) {
		// Trimmed, so text of only spaces counts as empty and is not sent.
		String content = ed_comment.getText().toString().trim();
		if (Utils.isEmpty(content)) {
			Utils.showToast(mContext, "评论内容不能为空");
			return;
		}
		// A user passed in wins over the cache; the cache is read only when the host has none.
		if (userInfo == null)
			userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
		if (userInfo == null) {
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			// The typed text is left in the box, so it is still there after signing in.
			return;
		}
		new CommentPostAPI(mContext, userInfo.getToken(), type, id, content,
				new CommentPostAPI.CommentPostIF() {
					@Override
					public void isDone(int code) {
						if (code == 0) {
							Utils.showToast(mContext, "评论发表成功");
							ed_comment.setText("");
							// The box is cleared before the host is told, so isOK sees an empty
							// field.
							commentToolIF.isOK();
							mContext.sendBroadcast(new Intent("com.dralaro.commentUpdata"));
						} else {
							Utils.showToast(mContext, "评论发表失败");
						}
					}
				}).execute();
		// Runs right after the request starts, so the keyboard closes whatever the result; the
		// early returns above leave it open.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_comment.getWindowToken(), 0);
	}

	public interface CommentToolIF {
		void isOK();
	}
}
