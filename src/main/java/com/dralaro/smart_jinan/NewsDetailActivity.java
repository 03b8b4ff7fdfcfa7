/*
 * Shows one news or guide post in a WebView, with a comment panel under it and a share button in
 * the title bar. findView sets up the WebView and the comment input, and init reads the intent
 * extras, loads the page and builds a CommentView for the post id. Links tapped in the page are
 * intercepted: two kinds carry JSON in their last path segment and open native screens, and the
 * rest load in place. The signed-in user is kept in userInfo, read from the "user" ACache and
 * refreshed by broadcast receivers that init registers and onDestroy removes; posting a comment
 * uses that user's token.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.UMengShareUtil;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.dralaro.view.CommentView;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends StyleSlidingBackAnimActivity {

	private Context mContext;
	private String url;
	private ImageButton ib_back;
	private TextView tv_title;
	private WebView wv_news;
	private String title;
	private int type;
	private DataUpdataReceiver cReceiver;
	private RegistSuccessReceiver mReceiver;
	private String picUrl;

	private CommentView commentView;

	private String rid;

	private EditText ed_comment;

	private UserInfo userInfo;

	/**
	 * Set once the comment panel has been shown, so later progress events leave it alone.
	 */
	private boolean isShow = false;

	private LinearLayout ll_comment;

	private UMengShareUtil uMengShareUtil;

	private String titleStr;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_detail_news;
	}

	@Override
	public void findView() {
		ib_back = (ImageButton) findViewById(R.id.ib_list_back);
		ib_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_list_title);
		findViewById(R.id.ib_detail_fenxiang).setOnClickListener(this);
		wv_news = (WebView) findViewById(R.id.wv_news);
		WebSettings webSettings = wv_news.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(true);
		// JavaScript is on for the page, but its link taps still pass through
		// shouldOverrideUrlLoading below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_news.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Only the decoded string is inspected, and its last '/' segment holds the
					// JSON. For example, a decoded url ending in
					// atdetail/{"unit_type":1,"unit_id":"7"} opens LianShuJQActivity with id "7",
					// and any other unit_type opens UnitDetailActivity.
					String decoded = URLDecoder.decode(url, "UTF-8");
					String[] segments = decoded.split("/");
					if(decoded.contains("atdetail")){
						JSONObject obj = new JSONObject(segments[segments.length-1]);
						if(obj.getInt("unit_type") == 1){
							Intent intent = new Intent(mContext,LianShuJQActivity.class);
							intent.putExtra("id", obj.getString("unit_id"));
							intent.putExtra("title", "详情");
							startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, UnitDetailActivity.class);
							intent.putExtra("id", obj.getString("unit_id"));
							intent.putExtra("title", "详情");
							startActivity(intent);
						}
					}else if(decoded.contains("atmap")){
						// An atmap link ends in a JSON array, and each element's unit_id goes into
						// an int array for MapHActivity, e.g. [{"unit_id":3},{"unit_id":9}] gives
						// ids {3, 9}.
						JSONArray array = new JSONArray(segments[segments.length-1]);
						int[] ids = new int[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							ids[i] = object.getInt("unit_id");
						}
						Intent intent = new Intent(mContext, MapHActivity.class);
						intent.putExtra("ids", ids);
						startActivity(intent);
					}else{
						// The original, still-encoded url is loaded, not the decoded one.
						wv_news.loadUrl(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			
		});
		//进度条
		wv_news.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The comment panel starts hidden and appears once, the first time loading passes
				// 70 percent.
				if(!isShow && newProgress > 70){
					isShow = true;
					ll_comment.setVisibility(View.VISIBLE);
				}
			}
		});
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		// Hidden until the progress callback above reveals it.
		ll_comment.setVisibility(View.GONE);
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		// The listener only logs the action id and returns false, so the default editor handling
		// still runs.
		ed_comment.setOnEditorActionListener(editorActionListener);
		
	}
	
	EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Mlog.d("actionId = "+actionId);
			return false;
		}
	};

	@Override
	public void init() {
		mContext = this;
		// Receivers are registered and the cached user is read before the CommentView is built, so
		// the view gets the signed-in user or null.
		register();
		isLogin();
		url = getIntent().getStringExtra("url");
		type = getIntent().getIntExtra("type", 0);
		rid = getIntent().getStringExtra("rid");
		titleStr = getIntent().getStringExtra("title");
		picUrl = getIntent().getStringExtra("picUrl");
		if(type == 33){//资讯详情
			title = "资讯详情";
		}else if(type == 34){//攻略详情
			title = "攻略详情";
		}else{
			title = "详情";
		}
		tv_title.setText(title);
		wv_news.loadUrl(url);
		// Comments are tied to the post id passed as rid, under the kind "post", which is also the
		// kind faSong posts with.
		commentView = new CommentView(mContext, "post", rid, userInfo);
		ll_comment.addView(commentView.getView());
		
		uMengShareUtil = new UMengShareUtil(mContext);
		uMengShareUtil.setShareContent(titleStr+"...http://www.guide.example/?cat=25", picUrl, url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_list_back:
			finish();
			break;
		case R.id.ed_comment:
			if(!isLogin()){
				startActivity(new Intent(NewsDetailActivity.this, LoginActivity.class));
			}
			break;
		case R.id.bn_faSong:
			faSong();
			break;
		case R.id.ib_detail_fenxiang://分享
			uMengShareUtil.openShare(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true at once when userInfo is already set, without reading the cache again.
	 * Otherwise it loads the user from the "user" cache and keeps it in the field, so later calls
	 * skip the cache.
	 */
	public boolean isLogin(){
		boolean login = true;
		if(userInfo == null){
			ACache aCache = ACache.get(this, "user");
			UserInfo info = (UserInfo)aCache.getAsObject("userInfo");
			if(info != null){
				userInfo = info;
				login = true;
			}else{
				login = false;
			}
		}
		return login;
	}
	
	private void register(){
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
		// On a comment-update broadcast, the user is read again from the cache and the comment
		// list is reloaded with it.
		cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF(){

			@Override
			public void isUpdata() {
				userInfo = (UserInfo)ACache.get(mContext, "user").getAsObject("userInfo");
				if(commentView != null){
					commentView.onRestart(userInfo);
				}
			}
			
		});
		IntentFilter filter2 = new IntentFilter("com.dralaro.commentUpdata");
		registerReceiver(cReceiver, filter2);
	}
	
	private void unRegister(){
		// Each receiver is unregistered only if register created it.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		if(cReceiver != null){
			unregisterReceiver(cReceiver);
		}
	}
	
	/**
	 * Does the same reload as the comment-update receiver: it reads the cached user again and
	 * refreshes the comments with it.
	 */
	public void callBack(){
		userInfo = (UserInfo)ACache.get(this, "user").getAsObject("userInfo");
		if(commentView != null){
			commentView.onRestart(userInfo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
		uMengShareUtil.clearListeners();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also passed on to the share helper.
		uMengShareUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	private void faSong(){
		// Checks run in order: blank text shows a toast, a missing user opens LoginActivity, and
		// only then is the comment sent with the user's token.
		String str_comment = ed_comment.getText().toString().trim();
		if(Utils.isEmpty(str_comment)){
			Utils.showToast(mContext, "评论内容不能为空");
			return ;
		}else if(!isLogin()){
			startActivity(new Intent(NewsDetailActivity.this, LoginActivity.class));
			return ;
		}else{
			new CommentPostAPI(mContext, userInfo.getToken(), "post",rid, str_comment, new CommentPostAPI.CommentPostIF(){

				@Override
				public void isDone(int code) {
					// Code 0 counts as success: the input is cleared and the comment list
					// reloaded. Any other code only shows a failure toast.
					if(code == 0){
						Utils.showToast(mContext, "评论发表成功");
						ed_comment.setText("");
						if(commentView != null){
							commentView.onRestart(userInfo);
						}
					}else{
						Utils.showToast(mContext, "评论发表失败");
					}
					
				}
				
			}).execute();
			// The keyboard is hidden as soon as the request starts, not after it returns.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_comment.getWindowToken(), 0);
		}
	}
	
	}
