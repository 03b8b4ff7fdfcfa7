/*
 * Shows the comments of one type and rid through CommentView and sends new ones through
 * CommentTool; both take the cached user, which is null when nobody is logged in. Tapping the
 * input while logged out opens LoginActivity. The com.dralaro.success receiver registered in init
 * lets callBack re-read the user and refresh the list. A successful send also refreshes the list
 * through isOK.
 */
package com.dralaro.smart_jinan;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.CommentTool;
import com.dralaro.values.UserInfo;
import com.dralaro.view.CommentView;

/**
 * 全部评论：某类型(type)某对象(rid)的评论列表和发表框
 */
public class CommentMoreActivity extends StyleSlidingBackAnimActivity {
	private EditText ed_comment;
	private LinearLayout ll_comment;
	private CommentView commentView;
	private CommentTool commentTool;
	private UserInfo userInfo;
	private String type;
	private String rid;
	private RegistSuccessReceiver mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.activity_comment_more;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
	}

	@Override
	public void init() {
		type = getIntent().getStringExtra("type");
		rid = getIntent().getStringExtra("rid");
		// Read from ACache under "user"/"userInfo". It is not updated by itself, so callBack must
		// read it again after a login.
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
		commentView = new CommentView(this, type, rid, userInfo);
		ll_comment.addView(commentView.getView());
		commentTool = new CommentTool(this, new CommentTool.CommentToolIF() {
			@Override
			public void isOK() {
				commentView.onRestart(userInfo);
			}
		});
		// 登录成功后 callBack
		mReceiver = new RegistSuccessReceiver(this);
		// Paired with the unregister in onDestroy. The two must stay matched, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(mReceiver, new IntentFilter("com.dralaro.success"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_back) {
			finish();
		} else if (id == R.id.ed_comment) {
			// Only a logged-out tap redirects; a logged-in user types in place.
			if (userInfo == null) {
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (id == R.id.bn_faSong) {
			commentTool.faSong(ed_comment, userInfo, type, rid);
		}
	}

	/** 重新读取用户并刷新评论 */
	public void callBack() {
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
		commentView.onRestart(userInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
