/*
 * Shows one unit's detail page as a ListView whose first row is a header view and whose other rows
 * depend on a menu choice: an introduction view, one of two news lists fetched through
 * ZiXunListAPI, or view points read from a local SQLite database. init reads the unit id from the
 * intent, registers two broadcast receivers and starts the detail request. The detailApiIF
 * callback stores detailInfo, builds the header and introduction views, sets the share content and
 * attaches the adapter. The header menu sets typeTag, which MyAdapter reads in getCount and
 * getView, so each mode's list must exist before the adapter is notified. A popup offers saving
 * detailInfo to a file and sharing, and comments are sent through CommentTool once the cached
 * login check passes.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.apis.ZiXunListAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.data.JQTool;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.CommentTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.UMengShareUtil;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.LianShuJianJieView;
import com.dralaro.view.LianShuTiTuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 连树景区
 */
public class LianShuJQActivity extends StyleSlidingBackAnimActivity {
	public static final String TITLE = "title";
	public static final String ID = "id";
	/**
	 * Key of the boolean extra that init reads with a default of true; it decides how a header tap
	 * opens the map.
	 */
	public static final String TYPE = "enterType";

	private LianShuTiTuView lianShuTiTuView;
	private LianShuJianJieView jianJieView;
	private ListView lv_liangshu;
	private MyAdapter adapter;
	private Context mContext;
	private TextView tv_title;
	private ImageButton ib_gengduo;
	private PopupWindow mPopupWindow;
	private UnitDetailInfo detailInfo;
	private RegistSuccessReceiver mReceiver;
	private DataUpdataReceiver cReceiver;
	private ImageView iv_title_bg;
	/**
	 * Records which title background is applied, so onScroll swaps it only when the first visible
	 * row crosses between 0 and 1 or more, not on every scroll callback.
	 */
	private boolean bgTag = false;
	private View progress;
	private ProgressBar progressBar;
	private TextView tisi;

	/**
	 * Receives the detail request's result; it is the only place detailInfo, the header view, the
	 * introduction view and the adapter are created.
	 */
	private DetailInfoAPI.DetailApiIF detailApiIF = new DetailInfoAPI.DetailApiIF() {

		@Override
		public void data(boolean isOk, List<UnitDetailInfo> result) {
			// A null result counts as failure: only the spinner is hidden and the hint text
			// changes, so the progress overlay stays on screen showing the no-data message.
			if (result != null) {
				progress.setVisibility(View.GONE);
				// An empty list hides the overlay but builds nothing, so no adapter is attached
				// and the list stays blank.
				if (result.size() != 0) {
					detailInfo = result.get(0);
					// initView must run before the adapter is created, because getView reads
					// lianShuTiTuView for row 0 and jianJieView for row 1.
					initView();

					String des = detailInfo.getIntroduction();
					if (des != null) {
						// Keeps at most the first 20 characters of the introduction for the share
						// text; a 45-character introduction becomes its first 20 characters.
						if (des.length() > 20) {
							des = detailInfo.getIntroduction().substring(0, 20);
						} else {
							des = detailInfo.getIntroduction();
						}
					}
					// The first image, if the unit has one, is the shared picture.
					uMengShareUtil.setShareContent(
							detailInfo.getUnit_name() + ":" + des
									+ "...http://www.guide.example/?cat=25",
							detailInfo.getImages().isEmpty() ? null
									: detailInfo.getImages().get(0).getThumb_url(),
							"http://www.guide.example/?cat=25");

					tv_title.setText(detailInfo.getUnit_name());

					// The adapter is created and attached only on the first non-empty result;
					// later results reuse it.
					if (adapter == null) {
						adapter = new MyAdapter();
						lv_liangshu.setAdapter(adapter);
					}
				}
			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * True while the popup is treated as open; dismissWindow clears it.
	 */
	private boolean mClickFlag = false;

	private CommentTool commentTool;
	private EditText ed_comment;
	private View view_b;
	private UMengShareUtil uMengShareUtil;

	private boolean enterType;
	/**
	 * Logged-in user loaded from the "user" cache by isLogin or callBack; null means not logged
	 * in.
	 */
	private UserInfo userInfo;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_lianshu;
	}

	@Override
	public void findView() {
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_gengduo = (ImageButton) findViewById(R.id.ib_gengduo);
		lv_liangshu = (ListView) findViewById(R.id.lv_liangshu);

		progress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ib_back.setOnClickListener(this);
		ib_gengduo.setOnClickListener(this);
		// The wrapper pauses ImageLoader while the list scrolls and while it flings, and forwards
		// scroll events to the inner listener.
		lv_liangshu.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (bgTag) {
					if (firstVisibleItem == 0) {
						bgTag = false;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				} else {
					if (firstVisibleItem >= 1) {
						bgTag = true;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		}));

		view_b = findViewById(R.id.view_b);
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		// The listener only logs the action id and returns false, so the editor's default action
		// handling still runs.
		ed_comment.setOnEditorActionListener(editorActionListener);
	}

	@Override
	public void init() {
		mContext = this;

		register();

		// 是否登录
		isLogin();

		String unitId = getIntent().getStringExtra(ID);
		String unitName = getIntent().getStringExtra(TITLE);

		// A missing extra counts as true.
		enterType = getIntent().getBooleanExtra(TYPE, true);

		Mlog.d("enterType=" + enterType);

		// Shows the name from the intent until the detail callback replaces it with the unit name.
		tv_title.setText(unitName);
		new DetailInfoAPI(unitId, detailApiIF).execute();

		// After a comment succeeds, isOK refreshes the introduction view. That view exists only
		// once details have arrived.
		commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {

			@Override
			public void isOK() {
				jianJieView.onRestart(userInfo);
			}
		});

		uMengShareUtil = new UMengShareUtil(mContext);
	}

	/**
	 * Builds the header and introduction views from detailInfo. It runs on each non-empty detail
	 * result and replaces both views.
	 */
	private void initView() {
		lianShuTiTuView = new LianShuTiTuView(mContext,
				new LianShuTiTuView.LianShuTiTuIF() {

					@Override
					public void onClick() {

						final AppInfo bean = detailInfo.getApp();
						// When true, JQTool reports through hasData whether data for the app bean
						// is available, and the map opens with enterType 4 and the app id only on
						// true. When false, the map opens at once with enterType 5 and the bean's
						// title, or the intent title if there is no bean.
						if (enterType) {
							new JQTool(mContext, bean, new JQTool.OnBack() {

								@Override
								public void hasData(boolean has) {
									if (has) {
										Intent intent = new Intent(mContext,
												MapJQActivity.class);
										intent.putExtra("enterType", 4);
										intent.putExtra("appId", bean.getId());
										intent.putExtra("title", bean.getTitle());
										intent.putExtra("animType", 4);
										startActivity(intent);
									} 
								}
							});
							
						} else {
							Intent intent = new Intent(mContext,
									MapJQActivity.class);
							intent.putExtra("title", bean != null ? bean.getTitle()
									: getIntent().getStringExtra(TITLE));
							intent.putExtra("enterType", 5);
							intent.putExtra("animType", 4);
							startActivity(intent);
						}

					}

					@Override
					public void menu(int type) {
						typeTag = type;
						switch (type) {
						case 0:
							view_b.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							break;
						case 1:
							ziXunType = 33;
							ziXunData();
							view_b.setVisibility(View.GONE);
							break;
						case 2:
							ziXunType = 41;
							ziXunData();
							view_b.setVisibility(View.GONE);
							break;
						case 3:
							JingDianData();
							view_b.setVisibility(View.GONE);
							break;
						}
					}

					@Override
					public void dianZan() {
						if (!isLogin()) {
							startActivity(new Intent(mContext,
									LoginActivity.class));
						} else {
							lianShuTiTuView.dianZan(userInfo);
						}
					}
				});
		lianShuTiTuView.setView(detailInfo);

		jianJieView = new LianShuJianJieView(mContext, userInfo);
		jianJieView.setView(detailInfo);
	}

	/**
	 * Rows for modes 1 and 2; each request replaces it, and the latest response wins.
	 */
	private List<PostInfo> ziXunInfos;
	private int ziXunType;

	/**
	 * Requests news with dr "uint" and the unit id when the unit has no app, else with dr "app"
	 * and the app id. The list is replaced with an empty one before the request, so getCount never
	 * meets null in these modes.
	 */
	private void ziXunData() {
		ziXunInfos = new ArrayList<PostInfo>();
		String dr = "";
		String rid = "";
		if (detailInfo.getApp() == null) {
			dr = "uint";
			rid = detailInfo.getUnit_id();
		} else {
			dr = "app";
			rid = detailInfo.getApp().getId();
		}
		new ZiXunListAPI(ziXunType, dr, rid, new ZiXunListAPI.ZiXunListApiIF() {
			@Override
			public void data(List<PostInfo> datas) {
				// On a null or empty response the empty list stays and a toast shows; notifying in
				// both cases shrinks the list to the header row.
				if (datas != null && datas.size() > 0) {
					ziXunInfos = datas;
				} else {
					Toast.makeText(mContext, R.string.str_noData,
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	private List<UnitDetailInfo> JingQuDatas;

	/**
	 * With no app there is nothing to query, so only a toast shows. Otherwise the rows are read
	 * from the local database once JQTool reports data.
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
			Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
					.show();
		}
		// Runs before JQTool answers, so the list first shows only the header over the empty list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the type-1 rows of the viewpoints table and maps each one to a UnitDetailInfo holding
	 * an id, a name, converted coordinates and the first image file name.
	 */
	private List<UnitDetailInfo> getUnit() {
		SQLiteDatabase db = mContext.openOrCreateDatabase("data.db",
				Context.MODE_PRIVATE, null);
		List<HashMap<String, String>> mark = New_DataBaseOperate.SelectList(db,
				"viewpoints", new String[] { "id", "name", "coordinates",
						"introduction", "mapCoordinate" }, "type=?",
				new String[] { "1" }, null);

		List<UnitDetailInfo> units = new ArrayList<UnitDetailInfo>();
		for (int i = 0; i < mark.size(); i++) {
			UnitDetailInfo info = new UnitDetailInfo();

			info.setUnit_id(mark.get(i).get("id"));
			info.setUnit_name(mark.get(i).get("name"));

			String coordinates = mark.get(i).get("mapCoordinate");
			// The stored value is split on the comma and its second part is passed to gToB first.
			// For "117.0,36.6", gToB receives 36.6, then 117.0.
			String[] lngLat = coordinates.split(",");

			LatLng baiduLatLng = new BaiDuLatLng().gToB(
					Double.parseDouble(lngLat[1]),
					Double.parseDouble(lngLat[0]));

			// Coordinates are stored as strings, and getView parses them back with parseDouble for
			// the distance text.
			info.setLatitude(baiduLatLng.latitude + "");
			info.setLongitude(baiduLatLng.longitude + "");

			db = mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE,
					null);
			// Takes the first image row for this view point; a point without one has no thumbnail.
			List<String> files = New_DataBaseOperate
					.Select_onecoumn_List(db, "image", "file_name",
							"view_point_id=?",
							new String[] { info.getUnit_id() });
			info.setThumb_url(files.isEmpty() ? null : files.get(0));

			units.add(info);
		}
		return units;
	}

	/**
	 * Display mode shared by the header menu and MyAdapter: 0 introduction, 1 and 2 news, 3 view
	 * points.
	 */
	private int typeTag = 0;

	/**
	 * Row 0 is always the header view; other rows are inflated anew on each call, and convertView
	 * is not reused.
	 */
	private class MyAdapter extends BaseAdapter {

		CCM_DateTime ccm_DateTime = new CCM_DateTime();

		private LayoutInflater mInflater = LayoutInflater.from(mContext);

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300).build();

		private ACache aCache = ACache.get(mContext, "rdata");
		/**
		 * Cut-off timestamp from the "rdata" cache; news created after it gets the "new" marker,
		 * and a fixed default applies when nothing is cached.
		 */
		private String oldData = aCache.getAsString(Values.DS + "old");

		public MyAdapter() {
			if (oldData == null) {
				oldData = "2015-01-01 00:00:00";
			}
		}

		@Override
		public int getCount() {
			// Mode 0 has two rows, header and introduction; the list modes have list size plus
			// one. For example, 5 news items give 6 rows.
			int count = 0;
			// 首行为标题视图
			switch (typeTag) {
			case 0:
				count = 2;
				break;
			case 1:
				count = ziXunInfos.size() + 1;
				break;
			case 2:
				count = ziXunInfos.size() + 1;
				break;
			case 3:
				count = JingQuDatas.size() + 1;
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;

			if (position == 0) {
				view = lianShuTiTuView.getView();
			} else {
				switch (typeTag) {
				case 0:
					view = jianJieView.getView();
					break;
				case 1:
				case 2:
					final int index = position-1;

					// An item whose isHasData is true is shown as a progress row instead of a news
					// row.
					if (ziXunInfos.get(index).isHasData()) {
						view = mInflater.inflate(R.layout.daolan_item_progress,
								null);
					} else {
						view = mInflater.inflate(
								R.layout.daolan_item_news_list, null);

						ImageView iv_news_pic = (ImageView) view
								.findViewById(R.id.iv_news_pic);
						TextView tv_news_date = (TextView) view
								.findViewById(R.id.tv_news_date);
						TextView tv_news_juli = (TextView) view
								.findViewById(R.id.tv_news_juli);
						TextView tv_news_title = (TextView) view
								.findViewById(R.id.tv_news_title);
						TextView tv_news_tag = (TextView) view
								.findViewById(R.id.tv_news_tag);
						TextView tv_news_new = (TextView) view
								.findViewById(R.id.tv_news_new);

						String tag = ziXunInfos.get(index).getTag();
						// Only the two known tags show a badge. Another non-null tag leaves the
						// badge as the layout inflates it, and null hides it.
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

						if (isNew(ziXunInfos.get(index).getCreatedAt(),
								oldData)) {
							tv_news_new.setVisibility(View.VISIBLE);
						} else {
							tv_news_new.setVisibility(View.GONE);
						}

						// Item coordinates arrive as strings. A null or non-numeric value leaves
						// the distance empty.
						try {
							double jX = Double.parseDouble(ziXunInfos.get(index)
									.getLatitude());
							double jY = Double.parseDouble(ziXunInfos.get(index)
									.getLongitude());

							double b_jX = LocationInfo.getInstance().getLat();
							double b_jY = LocationInfo.getInstance().getLng();

							tv_news_juli.setText(new LatLngToM().gps2String(jX,
									jY, b_jX, b_jY));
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
							// Passes the title image URL and 300 to PicDictToll.getUrl, then loads
							// the result with the shared options, which cache in memory and on
							// disk.
							ImageLoader.getInstance().displayImage(
									PicDictToll.getUrl(
											titleImageInfo.getUrl(), 300),
									iv_news_pic, options);
						} else {
							iv_news_pic.setImageResource(R.drawable.def_pic_300);
						}
						
						// index is captured per row, but ziXunInfos and ziXunType are read at
						// click time, so a click after a reload uses the current list and type.
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										NewsDetailActivity.class);
								intent.putExtra("url", ziXunInfos.get(index).getUrl());
								intent.putExtra("type", ziXunType);
								intent.putExtra("rid", ziXunInfos.get(index).getId());
								startActivity(intent);
								overridePendingTransition(R.anim.activity_enter_right,
										R.anim.activity_yuandian);
							}
						});
					}
					break;
				case 3:
					view = mInflater.inflate(R.layout.daolan_item_list2, null);

					ImageView iv_list_pic = (ImageView) view
							.findViewById(R.id.iv_list_pic);
					TextView tv_list_name = (TextView) view
							.findViewById(R.id.tv_list_name);
					LinearLayout ll_list_dianzan = (LinearLayout) view
							.findViewById(R.id.ll_list_dianzan);
					TextView tv_list_juli = (TextView) view
							.findViewById(R.id.tv_list_juli);
					TextView tv_list_dizi = (TextView) view
							.findViewById(R.id.tv_list_dizi);

					tv_list_name.setText(JingQuDatas.get(position - 1)
							.getUnit_name());
					ll_list_dianzan.setVisibility(View.GONE);
					tv_list_dizi.setText(JingQuDatas.get(position - 1)
							.getAddress());

					// Parses the coordinate strings that getUnit stored; unlike news rows, this
					// has no guard around the parsing.
					double jX = Double.parseDouble(JingQuDatas
							.get(position - 1).getLatitude());
					double jY = Double.parseDouble(JingQuDatas
							.get(position - 1).getLongitude());

					double b_jX = LocationInfo.getInstance().getLat();
					double b_jY = LocationInfo.getInstance().getLng();

					tv_list_juli.setText(new LatLngToM().gps2String(jX, jY,
							b_jX, b_jY));

					// Local file path: the .JqData directory for the app's key, its image folder,
					// then the trimmed file name, wrapped as a file URI for ImageLoader. The app
					// is present here because JingDianData fills this list only when detailInfo
					// has an app.
					if (JingQuDatas.get(position - 1).getThumb_url() != null) {
						String path = Values.SDCARD_FILE(".JqData/"
								+ detailInfo.getApp().getAppKey() + "/image")
								+ JingQuDatas.get(position - 1).getThumb_url()
										.trim();

						ImageLoader.getInstance().displayImage(
								ImageDownloader.Scheme.FILE.wrap(path),
								iv_list_pic, options);
					} else {
						iv_list_pic.setImageResource(R.drawable.def_pic_300);
					}

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									JQDetailActivity.class);
							intent.putExtra("enterType", 2);
							intent.putExtra("tagId", JingQuDatas.get(
									position - 1).getUnit_id());
							// The row index within JingQuDatas, excluding the header row.
							intent.putExtra("number", position - 1);
							intent.putExtra("JQname", JingQuDatas.get(
									position - 1).getUnit_name());
							intent.putExtra("appId", detailInfo.getApp().getId());
							mContext.startActivity(intent);
							// 动画
							overridePendingTransition(R.anim.activity_enter_right,
									R.anim.activity_yuandian);
						}
					});
					break;
				}
				
			}
			return view;
		}

		/**
		 * Item dates carry only a day, so midnight is appended before comparing milliseconds. An
		 * item dated the same day as a noon cut-off falls before it and is not new.
		 */
		private boolean isNew(String itemDate, String oldDate) {
			long oldTime = ccm_DateTime.StringToLong(oldDate);
			long itemTime = ccm_DateTime.StringToLong(itemDate + " 00:00:00");
			return itemTime > oldTime;
		}
	}

	@Override
	public void onClick(View v) {
		// Collect and send are ignored until details have loaded, because both use detailInfo.
		int id = v.getId();
		if (id == R.id.ib_back) {
			finish();
		} else if (id == R.id.ib_gengduo) {
			// Taps alternate: the first shows the popup and the next, whose touch also closed it
			// as an outside touch, only resets the flag. A menu action resets it too.
			if (mClickFlag) {
				mClickFlag = false;
			} else {
				mClickFlag = true;
				showPopupWindow();
			}

		} else if (id == R.id.ll_shoucang && detailInfo != null) {
			// The dialog is shown and cancelled around queDing, which writes the file
			// synchronously on this thread.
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

			dismissWindow();
		} else if (id == R.id.ll_fenxiang) {
			uMengShareUtil.openShare(LianShuJQActivity.this);
			dismissWindow();
		} else if (id == R.id.ed_comment) {
			if (!isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (id == R.id.bn_faSong && detailInfo != null) {
			// Sends the comment text for target type "unit" and the current unit id.
			commentTool.faSong(ed_comment, userInfo, "unit",
					detailInfo.getUnit_id());
		}
	}

	/**
	 * Once a user is found it stays cached in userInfo, and later calls return true without
	 * reading the cache again. Only callBack rereads it.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			ACache cache = ACache.get(this, "user");
			Object info = cache.getAsObject("userInfo");
			if (info != null) {
				userInfo = (UserInfo) info;
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Mlog.d("actionId = " + actionId);

			return false;
		}
	};

	/**
	 * Registers two receivers. The second refreshes the introduction view when a comment-update
	 * broadcast arrives, which needs jianJieView to exist already.
	 */
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);

		cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {

			@Override
			public void isUpdata() {
				jianJieView.onRestart(userInfo);
			}
		});
		IntentFilter filter2 = new IntentFilter("com.dralaro.commentUpdata");
		registerReceiver(cReceiver, filter2);
	}

	private void unRegister() {
		// Null checks let this run even when registration never happened.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (cReceiver != null) {
			unregisterReceiver(cReceiver);
		}
	}

	/**
	 * Rereads the cached user, which may now be null, and passes it to the introduction view,
	 * which must already be built.
	 */
	public void callBack() {
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
		jianJieView.onRestart(userInfo);
	}

	/**
	 * Serializes detailInfo to a file named after the unit under the collection folder,
	 * overwriting any earlier save of the same name. It returns true only if both the write and
	 * the close succeed. A class that cannot be serialized fails with an IOException and gives
	 * false.
	 */
	private boolean queDing() {
		File file = new File(Values.SDCARD_FILE(".shoucang/jq")
				+ detailInfo.getUnit_name());

		ObjectOutputStream oout;
		try {
			oout = new ObjectOutputStream(new FileOutputStream(file));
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

	/**
	 * The popup is inflated once and reused. A background drawable is set so that outside touches
	 * dismiss it, and it is placed below the menu button, raised by 10dp converted to pixels.
	 */
	private void showPopupWindow() {
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.daolan_popup_share,
					null);
			LinearLayout ll_shoucang = (LinearLayout) view
					.findViewById(R.id.ll_shoucang);
			LinearLayout ll_fenxiang = (LinearLayout) view
					.findViewById(R.id.ll_fenxiang);
			ll_shoucang.setOnClickListener(LianShuJQActivity.this);
			ll_fenxiang.setOnClickListener(LianShuJQActivity.this);
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(ib_gengduo, 0,
				0 - CCM_Dip_Px.dip2px(mContext, 10));
	}

	private void dismissWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// Resets the flag so the next menu tap shows the popup again.
		mClickFlag = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the share listeners, unregisters both receivers and, if the header was built,
		// calls its closeDPZiDong.
		uMengShareUtil.clearListeners();

		unRegister();

		if (lianShuTiTuView != null) {
			lianShuTiTuView.closeDPZiDong();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share utility, which needs them to finish a share.
		uMengShareUtil.onActivityResult(requestCode, resultCode, data);
	}

}
