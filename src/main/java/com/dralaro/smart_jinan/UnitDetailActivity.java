/*
 * Shows the detail screen for one tour unit. init reads the unit id and title from the launching
 * intent, shows the title at once and starts DetailInfoTask, which fetches the unit as JSON in the
 * background and parses it with Gson. Back on the main thread, it fills the text views, starts an
 * image pager, requests recommended units and attaches a comment view. userInfo is shared state:
 * isLogin loads it from the "user" cache, and the comment-update receiver and callBack reload it
 * and pass it to the comment view. One onClick switch serves the header buttons, the popup menu
 * items and the comment box, and the receivers registered in init are released in onDestroy.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.RecommendListTask;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.Cai_TextView;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_CallTellDialog;
import com.dralaro.tolls.CommentTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.UMengShareUtil;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.DetailPicViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;

public class UnitDetailActivity extends StyleSlidingBackAnimActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys read in init; recommendation items reuse them to open another instance of
	 * this screen for a different unit.
	 */
	public static final String ID = "id";
	public static final String TITLE = "title";
	private Context mContext;
	/**
	 * Taken from the ID extra in init and used as the path segment of the detail request.
	 */
	private String unitId;

	// --------------------------------准备数据
	private UserInfo userInfo;
	/**
	 * Stays null until DetailInfoTask delivers a non-empty list. It is the object written to disk
	 * on favourite and passed to the map screen.
	 */
	private UnitDetailInfo detailInfo;
	private CommentTool commentTool;
	private UMengShareUtil uMengShareUtil;

	// 组建视图变量
	private LinearLayout ll_point;
	/**
	 * Created only after a successful load, so onDestroy checks it for null before turning
	 * auto-play off.
	 */
	private DetailPicViewPager detailPicViewPager;
	private LinearLayout mg_detail_tuijian;
	private ViewPager vp_pic;
	private ImageView iv_def;
	private ImageButton ib_detail_gengduo; // 头信息
	private TextView tv_detail_title;
	private TextView tv_detail_dianzan;
	private ImageView iv_detail_dianzan;
	private LinearLayout ll_detail_dianzan;
	private Button bn_detail_phone;
	/**
	 * Inflated once on the first showPopupWindow call and reused for later shows.
	 */
	private PopupWindow mPopupWindow;
	private TextView tv_dizhi;
	private TextView tv_bus;
	private TextView tv_price;
	private TextView tv_opentime;
	private Cai_TextView tv_content;

	// 显示相关类
	private DisplayImageOptions options;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_detail;
	}

	@Override
	public void findView() {
		vp_pic = (ViewPager) findViewById(R.id.vp_pic);
		iv_def = (ImageView) findViewById(R.id.iv_def);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		ImageButton ib_detail_back = (ImageButton) findViewById(R.id.ib_detail_back);
		ib_detail_gengduo = (ImageButton) findViewById(R.id.ib_detail_gengduo);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_dianzan = (TextView) findViewById(R.id.tv_detail_dianzan);
		iv_detail_dianzan = (ImageView) findViewById(R.id.iv_detail_dianzan);
		ll_detail_dianzan = (LinearLayout) findViewById(R.id.ll_detail_dianzan);
		bn_detail_phone = (Button) findViewById(R.id.bn_detail_phone);
		RelativeLayout rl_detail_dizhi = (RelativeLayout) findViewById(R.id.rl_detail_dizhi);
		tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
		tv_bus = (TextView) findViewById(R.id.tv_bus);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_opentime = (TextView) findViewById(R.id.tv_opentime);
		tv_content = (Cai_TextView) findViewById(R.id.tv_content);
		tv_content.setTextColor(getResources().getColor(R.color.huise_hint));
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		ed_comment.setOnEditorActionListener(editorActionListener);
		mg_detail_tuijian = (LinearLayout) findViewById(R.id.mg_detail_tuijian);
		ll_xiangguan = (LinearLayout) findViewById(R.id.ll_xiangguan);
		progress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ib_detail_back.setOnClickListener(this);
		ib_detail_gengduo.setOnClickListener(this);
		bn_detail_phone.setOnClickListener(this);
		ll_detail_dianzan.setOnClickListener(this);
		rl_detail_dizhi.setOnClickListener(this);

	}

	@Override
	public void init() {

		mContext = this;
		register();
		isLogin();
		// The intent title fills the header while the request runs; onPostExecute replaces it with
		// the server's unit name.
		unitId = getIntent().getStringExtra(ID);
		String unitName = getIntent().getStringExtra(TITLE);

		// --------------------------------准备数据
		tv_detail_title.setText(unitName);

		// AsyncTask异步加载数据
		new DetailInfoTask().execute();

		// --------------------------------显示相关
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_456)
				.showImageForEmptyUri(R.drawable.def_pic_456)
				.showImageOnFail(R.drawable.def_pic_456).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The callback only refreshes the comment list with the current userInfo, and only once
		// commentView exists, which happens after a successful load.
		commentTool = new CommentTool(mContext,
				new CommentTool.CommentToolIF() {
					@Override
					public void isOK() {
						if (commentView != null) {
							commentView.onRestart(userInfo);
						}

					}
				});
		// --------------------------------UMeng三方分享
		uMengShareUtil = new UMengShareUtil(mContext);
	}

	@Override
	public void onClick(View v) {
		// The popup's ll_shoucang and ll_fenxiang reach this handler only after showPopupWindow
		// has inflated them and set this activity as their listener.
		switch (v.getId()) {
		case R.id.ib_detail_back:
			finish();
			break;
		case R.id.ib_detail_gengduo:
			// Toggle between shows: a tap with the flag clear opens the popup, the next tap, whose
			// touch also closed the popup as an outside touch, only clears the flag. A menu
			// action clears it too.
			if (mClickFlag) {
				mClickFlag = false;
			} else {
				mClickFlag = true;
				showPopupWindow();
			}
			break;
		case R.id.bn_detail_phone:
			// The number is read back from the button text that onPostExecute set, and an empty
			// text does nothing. CALL_PHONE is checked at tap time because ACTION_CALL dials
			// directly; without the permission only a toast is shown.
			new Cai_CallTellDialog(mContext, new Cai_CallTellDialog.CallTellIF() {
				@Override
				public void isDone(boolean isDone) {
					if (isDone) {
						String tell = bn_detail_phone.getText().toString();
						if (!tell.equals("")) {
							Intent tellIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tell));
							if (PermissionTool.checkSelfPermission(mContext,
									android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Utils.showToast(mContext, "请先设置拨打电话权限");
							} else {
								startActivity(tellIntent);
							}
						}
					}
				}
			}).showDialog();

			break;
		case R.id.ll_detail_dianzan:
			// isLogin also fills userInfo from the cache, so getToken below has a user to read
			// from. Until the unit has loaded there is nothing to like.
			if (detailInfo == null) {
				break;
			}
			if (!isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// On success the icon switches, the count becomes the number returned by the
				// server, and the row stops taking clicks, so later taps are ignored until the
				// screen is recreated. On failure the server message is toasted and the row stays
				// clickable.
				new DianZanAPI(mContext, detailInfo.getUnit_id(), null, "1",
						userInfo.getToken(), new DianZanAPI.DianzaiIF() {
							@Override
							public void isDone(boolean done, String msg,
									String saygoodNum) {
								if (done) {
									iv_detail_dianzan.setImageResource(R.drawable.a_icon01bb);
									tv_detail_dianzan.setText(saygoodNum);
									ll_detail_dianzan.setClickable(false);
								} else {
									Toast.makeText(mContext, msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						}).execute();
			}
			break;
		case R.id.rl_detail_dizhi:
			// The map opens only when both coordinates are non-null and non-empty. detailInfo
			// travels as an extra, and queDing writes the same object with ObjectOutputStream, so
			// it is Serializable.
			if (detailInfo != null && detailInfo.getLatitude() != null
					&& detailInfo.getLongitude() != null
					&& !detailInfo.getLatitude().equals("")
					&& !detailInfo.getLongitude().equals("")) {
				Intent intent = new Intent(mContext, MapDActivity.class);
				intent.putExtra("info", detailInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_right,
						R.anim.activity_yuandian);
			} else {
				Toast.makeText(mContext, "没有坐标信息", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.ll_shoucang:
			// Closing the popup here also clears mClickFlag, so the next tap on the more button
			// opens it again.
			dismissWindow();
			if (detailInfo == null) {
				break;
			}

			// The dialog is shown and cancelled around the write in queDing, which runs
			// synchronously in this handler.
			LoadingProgressDialog lpd = new LoadingProgressDialog();
			lpd.create(mContext, 0);
			lpd.setMessage("数据保存中，请稍候。");
			lpd.show();

			if (queDing()) {
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
			}
			lpd.cancel();
			break;

		case R.id.ll_fenxiang:
			// The share content is set in onPostExecute, so a share before the unit loads uses
			// whatever the share helper holds.
			uMengShareUtil.openShare(this);
			dismissWindow();

			break;
		case R.id.ed_comment:
			// A tap while logged out opens the login screen; typing into the box is not blocked.
			if (!isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.bn_faSong:

			// The comment is sent under the "unit" type with the loaded unit id. userInfo is
			// passed as it stands and may be null when no user is cached.
			if (detailInfo != null)
				commentTool.faSong(ed_comment, userInfo, "unit",
						detailInfo.getUnit_id());

			break;
		}

	}

	/**
	 * Serializes the whole detailInfo into a file whose path is the favourites directory string
	 * with the unit name appended. It returns true only when the write and the close both succeed,
	 * and any IO error, including a missing directory surfacing as FileNotFoundException, returns
	 * false. FileOutputStream overwrites an existing file, so two units with the same name share
	 * one favourite file.
	 */
	private boolean queDing() {
		File file = new File(Values.SDCARD_FILE(".shoucang/dd")
				+ detailInfo.getUnit_name());

		try {
			ObjectOutputStream oout = new ObjectOutputStream(
					new FileOutputStream(file));
			try {
				oout.writeObject(detailInfo);
			} finally {
				oout.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private void showPopupWindow() {

		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.daolan_popup_share, null);
			LinearLayout ll_shoucang = (LinearLayout) view
					.findViewById(R.id.ll_shoucang);
			LinearLayout ll_fenxiang = (LinearLayout) view
					.findViewById(R.id.ll_fenxiang);

			ll_shoucang.setOnClickListener(this);
			ll_fenxiang.setOnClickListener(this);

			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The background drawable is set together with outside-touchable so that a touch outside
		// the popup dismisses it. That outside touch is the case the toggle flag in onClick
		// accounts for.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

		// Anchored under the more button and pulled up by dip2px of 10, so the menu overlaps the
		// button edge slightly.
		mPopupWindow.showAsDropDown(ib_detail_gengduo, 0,
				0 - CCM_Dip_Px.dip2px(mContext, 10));
	}

	/**
	 * Safe to call when the popup was never built. Resetting the flag keeps the more-button toggle
	 * in step after a menu action.
	 */
	private void dismissWindow() {

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mClickFlag = false;
	}

	@Override
	protected void onDestroy() {
		// Releases the share listeners and both receivers, and stops the pager's auto-advance
		// before the base class tears the activity down.
		uMengShareUtil.clearListeners();
		unRegister();
		if (detailPicViewPager != null && detailPicViewPager.isZidong())
			detailPicViewPager.setZidong(false);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result to the share helper so share flows that return to this activity
		// can complete.
		uMengShareUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True while the popup is taken to be open; see the toggle in onClick.
	 */
	private boolean mClickFlag = false;

	// -----------------------“推荐内容”数据加载回调
	RecommendListTask.RecommendListIF recommendListIF = new RecommendListTask.RecommendListIF() {
		@Override
		public void onPostExecute(final List<UnitDetailInfo> result, int total) {
			// Items are appended to mg_detail_tuijian, and the section is made visible only for a
			// non-empty list. Each item opens a new UnitDetailActivity on top of this one. The
			// index is copied into a final local so the click listener can capture it.
			if (result.size() != 0) {
				ll_xiangguan.setVisibility(View.VISIBLE);
				for (int i = 0; i < result.size(); i++) {
					View itemView = LayoutInflater.from(mContext).inflate(
							R.layout.daolan_item_tuijian, null);
					ImageView imageView = (ImageView) itemView
							.findViewById(R.id.iv_tuijian);

					TextView textView = (TextView) itemView
							.findViewById(R.id.tv_name);
					textView.setText(result.get(i).getUnit_name());
					if (result.get(i).getThumb_url() != null) {
						// options come from init: a placeholder while loading, for an empty URI
						// and on failure; memory and disk caching; and RGB_565, which uses 2 bytes
						// per pixel instead of 4. A null thumbnail skips the loader and shows the
						// local default image.
						ImageLoader.getInstance().displayImage(
								PicDictToll.getUrl(
										result.get(i).getThumb_url(), 456),
								imageView, options);
					} else {
						imageView.setImageResource(R.drawable.image_def);
					}
					final int index = i;
					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									UnitDetailActivity.class);
							intent.putExtra(ID, result.get(index).getUnit_id());
							intent.putExtra(TITLE, result.get(index)
									.getUnit_name());
							startActivity(intent);
							overridePendingTransition(
									R.anim.activity_enter_right,
									R.anim.activity_yuandian);

						}
					});
					mg_detail_tuijian.addView(itemView);
				}

			}
		}

	};

	// ------------------------------------------详情任务
	private class DetailInfoTask extends
			AsyncTask<Void, Void, List<UnitDetailInfo>> {

		@Override
		protected List<UnitDetailInfo> doInBackground(Void... params) {
			// The unit id forms the path, followed by source and ds query parameters taken from
			// Values.
			String mUrl = "https://api.citytour.example:40405/1/tour/unit/"
					+ unitId;
			mUrl = mUrl + "?source=" + Values.APPKEY;
			mUrl = mUrl + "&ds=" + Values.DS;

			Mlog.d("详情 = " + mUrl);

			Cai_HttpClient httpClient = new Cai_HttpClient();
			// The parse is reached only when the body has a non-null "result" equal to 0; a
			// nonzero code logs errorMessage. Any JSON or Gson exception is caught, and every
			// failure path returns null, which onPostExecute shows as no data.
			String result = httpClient.getResult_get(mUrl, null,
					Values.USER_AGENT);
			try {
				JSONObject object = new JSONObject(result);
				if (!object.isNull("result")) {
					int code = object.getInt("result");
					if (code == 0) {
						// Date fields in UnitDetailInfo are parsed with this minute-precision
						// pattern.
						Gson mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm").create();
						return mGson.fromJson(object.getString("units"),
								new TypeToken<List<UnitDetailInfo>>() {
								}.getType());
					} else {
						Mlog.d(object.getString("errorMessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<UnitDetailInfo> result) {
			super.onPostExecute(result);
			// A null list shows the no-data state; an empty list only hides the progress view and
			// fills nothing, so later taps on like, address, favourite and send do nothing.
			if (result != null) {
				progress.setVisibility(View.GONE);
				if (result.size() != 0) {
					// Only the first unit of the list is shown.
					detailInfo = result.get(0);

					// The share text keeps at most 20 characters of the introduction; a
					// 50-character introduction becomes characters 0 to 19 followed by "...". The
					// share image is the first image's thumbnail, or null when there are no
					// images.
					String introduction = Cai_Null.setText(detailInfo
							.getIntroduction());
					if (introduction.length() > 20)
						introduction = introduction.substring(0, 20);

					uMengShareUtil.setShareContent(detailInfo.getUnit_name()
							+ ":" + introduction
							+ "..." + "http://www.citytour.example/?cat=25",
							detailInfo.getImages().isEmpty() ? null
									: detailInfo.getImages().get(0).getThumb_url(),
							"http://www.citytour.example/?cat=25");
					tv_detail_title.setText(Cai_Null.setText(detailInfo
							.getUnit_name()));
					tv_detail_dianzan.setText(Cai_Null.setText(detailInfo
							.getSaygood()));
					bn_detail_phone.setText(Cai_Null.setText(detailInfo
							.getContact_info()));
					tv_dizhi.setText(Cai_Null.setText(detailInfo.getAddress()));
					tv_bus.setText(Cai_Null.setText(detailInfo
							.getTraffic_info()));
					tv_price.setText(Cai_Null.setText(detailInfo
							.getPrice_average()));
					tv_opentime.setText(Cai_Null.setText(detailInfo
							.getOpen_time()));
					tv_content.setText(Cai_Null.setText(detailInfo
							.getIntroduction()));

					// The pager takes the default image and the point row along with the image
					// list; auto-advance starts at once.
					detailPicViewPager = new DetailPicViewPager(mContext, iv_def,
							ll_point, vp_pic, detailInfo.getImages());
					detailPicViewPager.setZidong(true);

					// 获取相关内容
					new RecommendListTask(detailInfo.getUnit_id(), 10, 1,
							recommendListIF).execute();

					// 获取评论
					commentView = new CommentView(mContext, "unit",
							detailInfo.getUnit_id(), userInfo);
					ll_comment.addView(commentView.getView());
				}
			} else {
				// Only the progress bar is hidden; the progress view stays visible to carry the
				// no-data text in tisi.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// ------------------------------------添加评论
	private LinearLayout ll_comment;
	private CommentView commentView;
	private EditText ed_comment;
	private LinearLayout ll_xiangguan;
	/**
	 * Only logs the action id and returns false, so the editor's default handling of the action
	 * still runs.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			Mlog.d("actionId = " + actionId);

			return false;
		}
	};
	private DataUpdataReceiver cReceiver;
	private TextView tisi;
	private ProgressBar progressBar;
	private View progress;

	/**
	 * Returns true when userInfo is already set, or when the "user" cache holds a "userInfo"
	 * object, which is stored in the field as a side effect. After that the cache is not read
	 * again until a refresh sets userInfo back to null.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			Object u = ACache.get(this, "user").getAsObject("userInfo");
			if (u != null) {
				userInfo = (UserInfo) u;
			} else {
				return false;
			}
		}
		return true;
	}

	private RegistSuccessReceiver mReceiver;

	/**
	 * Registers a RegistSuccessReceiver for the success action and a DataUpdataReceiver for
	 * comment updates. The latter reloads userInfo from the cache, possibly as null, and restarts
	 * the comment view. Both are unregistered in onDestroy.
	 */
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dralaro.success");
		registerReceiver(mReceiver, filter);

		cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {
			@Override
			public void isUpdata() {
				userInfo = (UserInfo) ACache.get(mContext, "user")
						.getAsObject("userInfo");

				if (commentView != null) {
					commentView.onRestart(userInfo);
				}
			}
		});
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.dralaro.commentUpdata");
		registerReceiver(cReceiver, filter2);
	}

	/**
	 * The null checks cover a destroy that happens before register has created the receivers.
	 */
	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (cReceiver != null) {
			unregisterReceiver(cReceiver);
		}
	}

	/**
	 * Performs the same refresh as the comment-update receiver: it reloads the cached user, which
	 * may be null, and restarts the comment view when one exists.
	 */
	public void callBack() {
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");

		if (commentView != null) {
			commentView.onRestart(userInfo);
		}

	}

}
