/*
 * Shows the details of one unit. It reads the id and title from the launching intent and fetches
 * the unit through DetailInfoAPI. When a unit arrives it builds one list adapter: row 0 is a
 * header view, and the other rows depend on the mode picked in the header's menu (a two-row
 * introduction, a news list from ZiXunListAPI, or scenic points read from a local SQLite
 * database). Login state lives in userInfo, loaded from the "user" cache and reloaded through a
 * registered broadcast receiver, and is used for comments, likes and the introduction view.
 * Favourites serialize the unit to a file, and share text and image are set once the detail
 * arrives.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.apis.ZiXunListAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.data.JQTool;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.CommentTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.ZNewDetailJianJieView;
import com.dralaro.view.ZNewDetailTiTuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单位业务的详细页
 *
 */
public class ZNewUnitDetailActivity extends StyleSlidingBackAnimActivity
        implements View.OnClickListener {
	// 传值用的，名称和ID
	public static final String TITLE = "title";
	/**
	 * Both extras are read in init: ID is handed to DetailInfoAPI, and TITLE is shown in the title
	 * bar before any data loads.
	 */
	public static final String ID = "id";

	// 标题背景切换的状态标记
	private boolean bgTag = false;
	// 背景图
	private ImageView iv_title_bg;
	// 标题
	private TextView tv_detail_title;
	// listview ，内容的载体。
	private ListView lv_detail_content;

	// 详细信息数据，由接口获取
	private UnitDetailInfo detailInfo;
	// 显示大图等等
	private ZNewDetailTiTuView detailTiTu;
	// 资讯的参数
	private int ziXunType;
	// 基本信息和地址等
	private ZNewDetailJianJieView detailJianJieView;
	// 资讯的
	private List<PostInfo> ziXunInfos;

	// 景点信息（从本地读取的）
	private List<UnitDetailInfo> JingQuDatas;
	// 保存注册信息，用来更新登陆信息
	private RegistSuccessReceiver mReceiver;

	private Context mContext;
	// 评论输入框
	private EditText ed_comment;

	/**
	 * The loading overlay, hidden as soon as a non-null result arrives; tisi and progressBar are
	 * only touched when the result is null, to stop the spinner and show the no-data text.
	 */
	private View progress;
	private TextView tisi;
	private ProgressBar progressBar;

	// 用户信息
	private UserInfo userInfo;

	/**
	 * Sends comments; its isOK callback refreshes the introduction view with the current userInfo,
	 * if that view has been built.
	 */
	private CommentTool commentTool;

	@Override
	public int layoutResID() {
		return R.layout.znew_activity_detail;
	}

	@Override
	public void findView() {
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		findViewById(R.id.ib_detail_back).setOnClickListener(this);
		findViewById(R.id.ib_detail_shoucang).setOnClickListener(this);
		findViewById(R.id.ib_detail_fenxiang).setOnClickListener(this);
		lv_detail_content = (ListView) findViewById(R.id.lv_detail_content);

		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		ed_comment.setOnEditorActionListener(editorActionListener);

		progress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * Order matters: userInfo is loaded by isLogin before the detail fetch starts, so the adapter
	 * built in the callback can hand the cached user to its views. The return value of isLogin is
	 * not used here.
	 */
	@Override
	public void init() {
		mContext = this;

		// 注册广播接收器
		register();
		// 判断是否登陆
		isLogin();

		// 获取Act，创建时传递过来的数据
		String id = getIntent().getStringExtra(ID);
		String unitName = getIntent().getStringExtra(TITLE);
		tv_detail_title.setText(unitName);

		// The fetch is asynchronous; detailApiIF is the only place where detailInfo and adapter
		// are assigned.
		new DetailInfoAPI(id, detailApiIF).execute();

		// 配置分享平台
		configPlatforms();
		// 评论的工具
		commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
			@Override
			public void isOK() {
				if (detailJianJieView != null)
					detailJianJieView.onRestart(userInfo);
			}
		});

		lv_detail_content.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The title background flips to style A once the header row (position 0) scrolls
				// out and back to style B when it returns. bgTag makes each switch fire only on
				// that change, not on every scroll event.
				if(bgTag){
					if(firstVisibleItem == 0){
						bgTag = !bgTag;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				}else{
					if(firstVisibleItem >= 1){
						bgTag = !bgTag;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
				
			}
		});
	}

	/**
	 * A null result counts as failure and shows the no-data text. A non-null but empty list hides
	 * the overlay yet leaves detailInfo null, so no adapter is built and the list stays blank.
	 * isOk is not read.
	 */
	DetailInfoAPI.DetailApiIF detailApiIF = new DetailInfoAPI.DetailApiIF() {
		@Override
		public void data(boolean isOk, List<UnitDetailInfo> result) {
			if(result != null){
				progress.setVisibility(View.GONE);
				if(result.size() !=  0){
					detailInfo = result.get(0);
					// Share content needs the unit's name and introduction, so it is set here
					// rather than in configPlatforms.
					setShareContent();
				}
			}else{
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			
			// The adapter is built only once, on the first callback that brings a unit. Its
			// constructor reads detailInfo and userInfo as they stand at that moment.
			if (adapter == null && detailInfo != null) {
				adapter = new MyDetailAdapter();
				lv_detail_content.setAdapter(adapter);
			}
		}
	};
	private MyDetailAdapter adapter;

	@Override
	public void onClick(View v) {
		// Favourite and send only act once the detail has arrived, because of their detailInfo !=
		// null tests; a tap before then matches no branch and does nothing.
		int id = v.getId();
		if (id == R.id.ib_detail_back) {
			finish();
		} else if (id == R.id.ib_detail_shoucang && detailInfo != null) {
			// The dialog is shown and cancelled within this one call, around the synchronous file
			// write in queDing.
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
		} else if (id == R.id.ib_detail_fenxiang) {
			// Limits the share panel to the SINA platform before opening it with the content set
			// in setShareContent.
			mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
			mController.openShare(this, false);
		} else if (id == R.id.ed_comment) {
			// 先判断是不是登陆
					if (!isLogin()) {
						// isLogin also loads a cached user into userInfo; only when none exists is
						// the login screen opened. A later login is picked up through callBack.
						startActivity(new Intent(this,LoginActivity.class));
					}
					
		} else if (id == R.id.bn_faSong && detailInfo != null) {
			// 发送评论 (only once the unit has loaded)
			commentTool.faSong(ed_comment, userInfo,"unit",detailInfo.getUnit_id());
		}
	}

	/**
	 * The list is emptied first, so in news mode getCount returns 1 (only the header) until the
	 * response arrives. This runs only from the header menu, so adapter already exists when the
	 * callback calls notifyDataSetChanged.
	 */
	private void ziXunData() {
		ziXunInfos = new ArrayList<PostInfo>();
		
		// 1,判断是直接业务还是绑定业务
		// 2,从获取的详细信息中赋值
		String dr;
		String rid;
		
		if(detailInfo.getApp() == null){
			// A unit with no bound app is queried by its own id with the literal "uint"; otherwise
			// the app id is used with "app".
			dr="uint";
			rid = detailInfo.getUnit_id();
		}else{
			dr = "app";
			rid = detailInfo.getApp().getId();
		}
		
		new ZiXunListAPI(ziXunType, dr, rid, new ZiXunListAPI.ZiXunListApiIF() {
			@Override
			public void data(List<PostInfo> data) {
				if (data != null && data.size() > 0) {
					// On null or empty data the emptied list is kept, so the list is still
					// refreshed but shows only the header.
					ziXunInfos=data;
				}else{
					Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	/**
	 * Same emptying pattern as ziXunData. Only a unit bound to an app can list scenic points, and
	 * the local database is read only after JQTool's callback reports true.
	 */
	private void JingDianData() {
		JingQuDatas = new ArrayList<UnitDetailInfo>();

		if (detailInfo.getApp() != null) {
			new JQTool(mContext, detailInfo.getApp(), new JQTool.OnBack() {
				@Override
				public void hasData(boolean has) {
					if (has) {
						JingQuDatas = getUnit();
						adapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rows are the header at position 0 plus the rows of the current mode. typeTag starts at 0, so
	 * the introduction shows first.
	 */
	private class MyDetailAdapter extends BaseAdapter {
		CCM_DateTime ccm_DateTime = new CCM_DateTime();
		private LayoutInflater mInflater;
		private int typeTag;

		// 缓存
		private ACache aCache;
		private String oldData;

		DisplayImageOptions options;

		public MyDetailAdapter() {
			mInflater = LayoutInflater.from(mContext);
			// detailTiTu and detailJianJieView are outer fields. They are created once here, with
			// detailInfo and userInfo as they stand at construction, and the same instances are
			// returned on every getView call.
			detailTiTu = new ZNewDetailTiTuView(mContext, mInflater,
					detailInfo, new ZNewDetailTiTuView.ZNewDetailTituIF() {
						// 切换不同的显示样式
						@Override
						public void menu(int type) {
							// typeTag is set before loading starts, so getCount switches mode at
							// once; the list is told, and shows the emptied list until the new
							// data arrives.
							typeTag = type;
							switch (type) {
							case 0: // 简介
								adapter.notifyDataSetChanged();
								break;
							case 1: // 资讯
								ziXunType = 41;
								ziXunData();
								adapter.notifyDataSetChanged();
								break;
							case 2: // 景点
								JingDianData();
								adapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						}

						// 点击打开景区地图
						@Override
						public void onClick() {
							// Opens the map screen only after JQTool reports that data is
							// available, passing the app's id and title along with fixed enter and
							// animation types of 4.
							final AppInfo bean = detailInfo.getApp();
							new JQTool(mContext, bean, new JQTool.OnBack() {
								@Override
								public void hasData(boolean has) {
									if (has) {
										Intent intent = new Intent(mContext,
												MapJQActivity.class);
										intent.putExtra("enterType", 4);
										intent.putExtra("appId", bean.getId());
										intent.putExtra("title",
												bean.getTitle());
										intent.putExtra("animType", 4);
										startActivity(intent);
									}

								}
							});
						}

						@Override
						public void dianZan() {
							// A like needs a user; isLogin first tries the cached one before
							// falling back to the login screen.
							if (!isLogin()) {
								startActivity(new Intent(mContext,LoginActivity.class));
							} else {
								detailTiTu.dianZan(userInfo);
							}
						}
					});

			// Login changes after this point reach the view through onRestart, called from
			// callBack and from the comment tool.
			detailJianJieView = new ZNewDetailJianJieView(mContext, userInfo,
					detailInfo);
			// 缓存获取
			aCache = ACache.get(mContext, "rdata");
			// oldData is the cut-off for the "new" badge. When the cache has no entry, the
			// fallback date applies, so for example a news date of "2015-03-02" counts as new.
			oldData = aCache.getAsString(Values.DS + "old");
			if (oldData == null) {
				oldData = "2015-01-01 00:00:00";
			}
			// Every state (loading, empty URI, failure) uses the same placeholder; RGB_565 and
			// in-sample scaling keep the decoded bitmaps small.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.def_pic_300)
					.showImageForEmptyUri(R.drawable.def_pic_300)
					.showImageOnFail(R.drawable.def_pic_300)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		/**
		 * Example: in news mode with 5 items, this returns 6 rows (header plus 5). Introduction
		 * mode is always 2 rows, and an unknown mode gives 0.
		 */
		public int getCount() {
			int count = 0;
			switch (typeTag) {
			case 0:
				count = 2;
				break;
			case 1:
				count = ziXunInfos.size() + 1;
				break;
			case 2:
				count = JingQuDatas.size() + 1;
				break;
			default:
				break;
			}

			return count;
		}

		/**
		 * Rows are built straight from the lists in getView, so getItem and getItemId are not
		 * relied on.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is never reused; every non-header row is inflated anew, and each click
		 * listener captures its own index = position - 1 into the current mode's list.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;

			if (position == 0) {
				view = detailTiTu.getView();
			} else {
				final int index = position - 1;

				switch (typeTag) {
				case 0:
					view = detailJianJieView.getView();
					break;
				case 1:
					// An item whose isHasData is true is drawn with the progress row layout
					// instead of a news row.
					if (ziXunInfos.get(index).isHasData()) {
						convertView = mInflater.inflate(
								R.layout.daolan_item_progress, null);
						view = convertView;
					}else{
						convertView = mInflater.inflate(
								R.layout.daolan_item_news_list, null);
						ImageView iv_news_pic = (ImageView) convertView
								.findViewById(R.id.iv_news_pic);
						TextView tv_news_date = (TextView) convertView
								.findViewById(R.id.tv_news_date);
						TextView tv_news_juli = (TextView) convertView
								.findViewById(R.id.tv_news_juli);
						TextView tv_news_title = (TextView) convertView
								.findViewById(R.id.tv_news_title);
						TextView tv_news_tag = (TextView) convertView
								.findViewById(R.id.tv_news_tag);
						TextView tv_news_new = (TextView) convertView.findViewById(R.id.tv_news_new);

						// A tag other than the two handled values leaves the tag view as the
						// layout inflated it; only a null tag hides it.
						String tag = ziXunInfos.get(index).getTag();
						if (tag != null) {
							if ("置顶".equals(tag)) {
								tv_news_tag
										.setBackgroundResource(R.drawable.list_01);
								tv_news_tag.setVisibility(View.VISIBLE);
							} else if ("推荐".equals(tag)) {
								tv_news_tag
										.setBackgroundResource(R.drawable.list_02);
								tv_news_tag.setVisibility(View.VISIBLE);
							}
						} else {
							tv_news_tag.setVisibility(View.GONE);
						}

						if (isNew(ziXunInfos.get(index).getCreatedAt(), oldData)) {
							tv_news_new.setVisibility(View.VISIBLE);
						} else {
							tv_news_new.setVisibility(View.GONE);
						}

						// A null or non-numeric coordinate string leaves the distance empty.
						try {
							// Distance runs from the item's coordinates to the current position
							// held in LocationInfo, formatted by LatLngToM.
							double lat1 = Double.parseDouble(ziXunInfos.get(index)
									.getLatitude());
							double lng1 = Double.parseDouble(ziXunInfos.get(index)
									.getLongitude());

							double lat = LocationInfo.getInstance().getLat();
							double lng = LocationInfo.getInstance().getLng();

							tv_news_juli.setText(new LatLngToM().gps2String(lat1,
									lng1, lat, lng));
						} catch (NumberFormatException | NullPointerException e) {
							tv_news_juli.setText("");
						}

						tv_news_date.setText(ziXunInfos.get(index)
								.getCreatedAt());

						tv_news_title.setText(ziXunInfos.get(index).getTitle());

						TitleImageInfo titleImageInfo = ziXunInfos.get(index)
								.getTitleImageInfo();

						if (titleImageInfo != null
								&& titleImageInfo.getUrl() != null) {
							// The title image URL goes through PicDictToll.getUrl with 300 before
							// loading; a missing image or URL gets the placeholder.
							ImageLoader.getInstance().displayImage(
									PicDictToll.getUrl(
											titleImageInfo.getUrl(), 300),
									iv_news_pic, options);
						} else {
							iv_news_pic.setImageResource(R.drawable.def_pic_300);
						}

						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the item's url and id, plus ziXunType (41, as set when
								// news mode was chosen), to the news detail screen.
								Intent intent = new Intent(mContext,NewsDetailActivity.class);
								intent.putExtra("url", ziXunInfos.get(index).getUrl());
								intent.putExtra("type",ziXunType);
								intent.putExtra("rid",ziXunInfos.get(index).getId());
								startActivity(intent);
								overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
							}
						});
						
						view = convertView;
					}

					break;

				case 2:

					convertView = mInflater.inflate(R.layout.daolan_item_list2,
							null);

					ImageView iv_list_pic = (ImageView) convertView
							.findViewById(R.id.iv_list_pic);
					TextView tv_list_name = (TextView) convertView
							.findViewById(R.id.tv_list_name);
					TextView tv_list_juli = (TextView) convertView
							.findViewById(R.id.tv_list_juli);
					TextView tv_list_dizi = (TextView) convertView
							.findViewById(R.id.tv_list_dizi);

					// Scenic rows reuse a list layout but hide its like block.
					convertView.findViewById(R.id.ll_list_dianzan).setVisibility(
							View.GONE);

					tv_list_name.setText(JingQuDatas.get(index).getUnit_name());

					tv_list_dizi.setText(JingQuDatas.get(index).getAddress());

					// These strings are the converted coordinates that getUnit stored with string
					// concatenation on doubles.
					double lat1 = Double.parseDouble(JingQuDatas.get(index)
							.getLatitude());
					double lng1 = Double.parseDouble(JingQuDatas.get(index)
							.getLongitude());

					double lat = LocationInfo.getInstance().getLat();
					double lng = LocationInfo.getInstance().getLng();

					tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1,
							lat, lng));

					if (JingQuDatas.get(index).getThumb_url() != null) {
						// The thumbnail is a local file: the app's ".JqData/<appKey>/image" folder
						// followed by the trimmed file name, loaded through the file scheme
						// wrapper.
						String path = Values.SDCARD_FILE(".JqData/"
								+  detailInfo.getApp().getAppKey()
								+ "/image")
								+ JingQuDatas.get(index).getThumb_url().trim();

						ImageLoader.getInstance().displayImage(
								ImageDownloader.Scheme.FILE.wrap(path), iv_list_pic,
								options);
					} else {
						iv_list_pic
								.setImageResource(R.drawable.def_pic_300);
					}

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,JQDetailActivity.class);
							intent.putExtra("enterType",2);
							intent.putExtra("tagId",JingQuDatas.get(index).getUnit_id());
							// The row index is passed as "number" alongside the point's id and
							// name and the app id.
							intent.putExtra("number", index);
							intent.putExtra("JQname",JingQuDatas.get(index).getUnit_name());
							intent.putExtra("appId",detailInfo.getApp().getId());
							mContext.startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,R.anim.activity_yuandian);
						}
					});

					view = convertView;
					break;
				default:
					break;
				}
			}

			return view;
		}

		/**
		 * News dates are treated as date-only strings and moved to midnight; only a strictly later
		 * time counts as new, so an item at exactly the cut-off is not badged.
		 */
		private boolean isNew(String newsDate, String oldDate) {
			long oldTime = ccm_DateTime.StringToLong(oldDate);
			long createdAt = ccm_DateTime
					.StringToLong(newsDate + " 00:00:00");
			return createdAt > oldTime;
		}
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only logs the action id; returning false leaves the default editor handling in
			// place.
			Mlog.d("actionId = " + actionId);
			return false;
		}
	};

	/**
	 * 从本地数据中获取景区列表。
	 * 
	 * @return
	 */
	private List<UnitDetailInfo> getUnit() {
		// Reads the "viewpoints" rows of type 1 from the app's private data.db, then looks up each
		// point's image file names in the "image" table.
		SQLiteDatabase db = mContext.openOrCreateDatabase("data.db",
				Context.MODE_PRIVATE, null);

		List<HashMap<String, String>> marks = New_DataBaseOperate.SelectList(
				db, "viewpoints", new String[] { "id", "name", "coordinates",
						"introduction", "mapCoordinate" }, "type=?",
				new String[] { "1" }, null);

		List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();

		for (int i = 0; i < marks.size(); i++) {

			UnitDetailInfo info = new UnitDetailInfo();

			info.setUnit_id(marks.get(i).get("id"));
			info.setUnit_name(marks.get(i).get("name"));

			// mapCoordinate holds two comma-separated numbers, and the second is passed as the
			// first argument to gToB. For example, "117.0,36.6" becomes gToB(36.6, 117.0). The
			// converted result is stored back as strings.
			String[] strs = marks.get(i).get("mapCoordinate").split(",");
			LatLng latLng = new BaiDuLatLng().gToB(Double.parseDouble(strs[1]),Double.parseDouble(strs[0]));
			info.setLatitude(latLng.latitude + "");
			info.setLongitude(latLng.longitude + "");

			db = mContext.openOrCreateDatabase("data.db",Context.MODE_PRIVATE, null);

			List<String> paths = New_DataBaseOperate.Select_onecoumn_List(db,
					"image", "file_name", "view_point_id=?",
					new String[] { info.getUnit_id() });

			// Only the first image file name found for the view point is kept as its thumbnail;
			// a point with no image rows has none.
			info.setThumb_url(paths.isEmpty() ? null : paths.get(0));

			infos.add(info);
		}

		return infos;

	}

	// *************************************分享************************************************
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private boolean queDing() {

		// One file per unit name under the ".shoucang/dd" folder, so saving the same unit again
		// overwrites its earlier file.
		File file = new File(Values.SDCARD_FILE(".shoucang/dd")+ detailInfo.getUnit_name());

		try {
			ObjectOutputStream oout = new ObjectOutputStream(
					new FileOutputStream(file));
			// The inner finally closes the stream even when writeObject throws; any IOException,
			// from opening or writing, makes the method return false.
			try {
				oout.writeObject(detailInfo);
			} finally {
				oout.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 配置分享平台参数</br>
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * 设置分享内容</br>
	 */
	private void setShareContent() {

		// Only the first 20 characters are kept. For example, a 50-character introduction becomes
		// its first 20 characters, followed by "..." and the fixed suffix.
		String introduction = Cai_Null.setText(detailInfo.getIntroduction());

		if (introduction.length() > 20) {
			introduction = introduction.substring(0, 20);
		}

		mController.setShareContent(detailInfo.getUnit_name() + ":"
				+ introduction + "...http://www.guide-site.example/?cat=25");

		// The share image comes from the URL string cached under Values.QRCODEURL in the default
		// ACache.
		UMediaObject uMediaObject = new UMImage(mContext, ACache.get(mContext)
				.getAsString(Values.QRCODEURL));

		mController.setShareMedia(uMediaObject);
	}

	@Override
	protected void onDestroy() {
		// Clears the share listeners and unregisters the receiver registered in init.
		// closeDPZiDong is called only when the header view was built, which happens only after
		// detail data arrived.
		mController.getConfig().cleanListeners();
		unRegister();
		if (detailTiTu != null)
			detailTiTu.closeDPZiDong();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the SSO handler matching the request code, so an authorization
		// started from sharing can finish.
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 判断是否登陆
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Once userInfo is set, it returns true without rereading the cache; only while it is null
		// does it try the "user" cache.
		boolean login = true;
		if (userInfo == null) {
			Object object = ACache.get(this, "user").getAsObject("userInfo");
			if (object != null) {
				userInfo = (UserInfo) object;
			} else {
				login = false;
			}
		}

		return login;
	}

	// 注册广播接收器
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		// The receiver gets this activity and listens only for the "com.dralaro.success" action;
		// it is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}

	// 卸载广播接收器
	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	// 接收到广播后执行的方法
	public void callBack() {
		// Unlike isLogin, this overwrites userInfo with whatever the cache holds, so a missing
		// entry sets it to null.
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
		if (detailJianJieView != null) {
			detailJianJieView.onRestart(userInfo);
		}
	}

}
