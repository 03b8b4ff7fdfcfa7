/*
 * Shows the home screen for one scenic area: a background task fetches the area's front-page data
 * from a remote API, adds up to eight viewpoints read from a local SQLite database when the area's
 * offline package is on storage, and shows the result in a list. The list's first two rows are
 * header views and every further row shows two promoted units side by side. The current area lives
 * in the static Values fields DS and DS_ID, which the title popup, the back button and the
 * area-switch methods rewrite before hasGPS starts a reload. Each reload runs a new MainTask and,
 * on success, builds a new MyAdapter, which reads mainInfo when it is constructed. Broadcast
 * receivers are registered in init and unregistered in onDestroy.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.CAI_CheckData;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.data.JQTool;
import com.dralaro.services.AppNearService;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.LoctionService;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleGPSEnableActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.tolls.Cai_AssetsDatabaseManager;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.Cai_PopupWindow;
import com.dralaro.view.MainBmView;
import com.dralaro.view.MainTiTuView;
import com.dralaro.view.MainTuiJianView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 到览天下主界面
 * 
 */
public class MainJQActivity extends StyleGPSEnableActivity {
	private Context mContext;
	private XListView lv_main;
	private LinearLayout ll_bm;
	private RelativeLayout rl_title;
	/**
	 * Last successful front-page response; null until the first MainTask succeeds. The adapter and
	 * most click handlers dereference it without a null check.
	 */
	private MainInfo mainInfo;
	private MyAdapter mAdapter;
	private View mProgress;
	private TextView tv_title, tisi;
	private ImageView iv_title_bg,iv_tishi;
	private String title;
	private Cai_PopupWindow cai_PopupWindow;
	/**
	 * True while the list is scrolled past its first row; it selects the title background both in
	 * onScroll and when the popup closes.
	 */
	private boolean bgTag = false;

	private UserInfo userInfo;
	private RegistSuccessReceiver mReceiver;
	private DataUpdataReceiver dataUpdataReceiver;
	
	/**
	 * Set from the "isMain" intent extra; it triggers the update check in init and starts
	 * AppNearService after the first successful load, then is cleared so later refreshes do not
	 * start it again.
	 */
	private boolean isMain = false;
	private ProgressBar progressBar;

	private MainBmView mainBmView;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_main_jq;
	}

	@Override
	public void findView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView iv_title = (ImageView) findViewById(R.id.iv_title);
		lv_main = (XListView) findViewById(R.id.lv_main);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		if(Values.APPTYPE == 2){
			ib_back.setVisibility(View.GONE);
		}
		ImageButton ib_wode = (ImageButton) findViewById(R.id.ib_wode);
		ImageButton ib_ditu = (ImageButton) findViewById(R.id.ib_ditu);
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		mProgress = findViewById(R.id.progress);
		tisi =  (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ib_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		iv_title.setOnClickListener(this);
		ib_wode.setOnClickListener(this);
		ib_ditu.setOnClickListener(this);

		// Only pull-to-refresh is active, and it reruns the whole front-page fetch through hasGPS;
		// onLoadMore is never reached.
		lv_main.setPullLoadEnable(false);
		lv_main.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				hasGPS();
			}

			@Override
			public void onLoadMore() {

			}
		});
		
		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		// The hint overlay appears only on the first visit. The flag is saved as soon as the hint
		// is shown, so it stays hidden on later visits even if it was never tapped.
		CCM_SharePreference sp = new CCM_SharePreference(this, "sp_name");
		if(sp.readBoolean("sp_no_frist_jqmain", false)){
			iv_tishi.setVisibility(View.GONE);
		}else{
			iv_tishi.setVisibility(View.VISIBLE);
			iv_tishi.setOnClickListener(this);
			sp.saveBoolean("sp_no_frist_jqmain", true);
		}
	}

	@Override
	public void init() {
		mContext = this;
		// Receivers are registered before any loading starts, so broadcasts sent during the first
		// fetch are already caught.
		register();
		
		closeOther();
		isMain = getIntent().getBooleanExtra("isMain", false);
		if(isMain){
			new UpDateAPI(mContext, false).execute();
		}
		
		// When the area's offline package exists, the database manager is pointed at that area's
		// folder and data.db is opened once and closed again, preparing it before getUnit reads
		// it. Values.JD_PATH then records which area that database belongs to.
		if(isHasData(Values.DS)){
			new Cai_DataCleanManager().cleanDatabases(mContext);
			Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager.getManager(mContext); //获取数据库管理的单例模式
			mg.setData(Values.dbPath, Values.SDCARD_FILE(".JqData")+Values.DS+"/");
			mg.getDatabase("data.db"); // 获取初始化的数据库
			Cai_AssetsDatabaseManager.closeAllDatabase();
			Values.JD_PATH = Values.DS;
		}
		
		title = getIntent().getStringExtra("appName");
		tv_title.setText(title);

		// Built with Values.DS_ID at this point; after each successful load setData replaces the
		// id with the one from the response. The left button opens the local map only when the
		// offline package exists and otherwise hands the area to jingQu2.
		mainBmView = new MainBmView(mContext, "带我游", R.drawable.daiwoyou, "4", Values.DS_ID, new MainBmView.MainBmIF() {
			@Override
			public void leftOnclick() {
				if (isHasData(Values.DS)) {
					Intent intent = new Intent(mContext, MapJQActivity.class);
					intent.putExtra("enterType", 3);
					intent.putExtra("appId", mainInfo.getAppInfo().getId());
					intent.putExtra("title", tv_title.getText().toString());
					intent.putExtra("animType", 2);
					startActivity(intent);
				} else {
					jingQu2(mainInfo.getAppInfo());
				}
			}

			@Override
			public void rightOnclick() {
				Intent intent = new Intent(mContext, PicShiJingActivity.class);
				intent.putExtra("animType", 2);
				intent.putExtra("type", "4");
				intent.putExtra("id", mainInfo.getAppInfo().getId());
				startActivity(intent);
			}
		});
		
		ll_bm.addView(mainBmView.getView());
		lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Switches the title background only when the first visible row crosses between 0
				// and 1. For example, scrolling from row 0 to row 1 sets bgTag and applies
				// changeBg_A, and scrolling back to row 0 clears it and applies changeBg_B; rows
				// further down cause no change.
				if(bgTag){
					if(firstVisibleItem == 0){
						bgTag = false;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				}else{
					if(firstVisibleItem == 1){
						bgTag = true;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		});
		// Starts the first load; the popup is built afterwards and is only needed once the title
		// is tapped.
		hasGPS();
		popupWindow();
	}

	@Override
	public void hasGPS() {
		// Each call starts a separate MainTask, so several quick refreshes can run at once and the
		// last one to finish sets mainInfo.
		new MainTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("appName", Values.APPNAME);
			intent.putExtra("isCity", true);
			startActivity(intent);
			// The global area is reset to the app's own key and id only after MainActivity has
			// been started.
			Values.DS = Values.APPKEY;
			Values.DS_ID = Values.APPID;
			break;

		case R.id.iv_title:
		case R.id.tv_title:
			// The solid title colour is applied while the popup is open; the popup's onListener
			// restores the background that matches bgTag when it closes.
			iv_title_bg.setBackgroundResource(R.color.titleBg);
			cai_PopupWindow.showPopuWindow(rl_title, Values.DS);
			break;

		case R.id.ib_wode:
			Intent intent2 = new Intent(mContext, SearchActivity.class);
			intent2.putExtra("animType", 3);
			startActivity(intent2);

			break;

		case R.id.ib_ditu:
			// Needs mainInfo to be loaded, because both branches read its AppInfo.
			if (isHasData(Values.DS)) {
				Intent intent3 = new Intent(mContext, MapJQActivity.class);
				intent3.putExtra("enterType", 2);
				intent3.putExtra("appId", mainInfo.getAppInfo().getId());
				intent3.putExtra("title", tv_title.getText().toString());
				intent3.putExtra("animType", 7);
				startActivity(intent3);
			} else {
				jingQu2(mainInfo.getAppInfo());
			}
			break;

		case R.id.iv_tishi:
			iv_tishi.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 判断有无数据
	 */
	private boolean isHasData(String site) {
		// The package counts as present only when checkData accepts the image and map folders
		// together with data.db under .JqData/<site>/.
		String path = Values.SDCARD_FILE(".JqData")+site+"/";
		List<String> data = new ArrayList<String>();
		data.add(path + "image");
		data.add(path + "map");
		return new CAI_CheckData().checkData(data, path + "data.db");
	}

	/**
	 * 刷新加载
	 */
	private void onLoad() {
		// Ends both the refresh and load-more animations and stamps the refresh time; it is called
		// after every MainTask, whether it succeeded or failed.
		lv_main.stopRefresh();
		lv_main.stopLoadMore();
		lv_main.setRefreshTime(new CCM_DateTime().Datetime());

	}

	/**
	 * 双击退出
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	private void exitBy2Click() {
		Timer tExit;
		// The first back press sets the flag, shows a toast and starts a timer that clears the
		// flag after 1000 ms. A second press inside that second stops the location and nearby
		// services and finishes the activity. A press after 1.2 s starts the cycle again.
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, R.string.str_exit, Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 1000); // 如果1秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			stopService(new Intent(mContext, LoctionService.class));
			stopService(new Intent(mContext, AppNearService.class));
			finish();
		}
	}

	/**
	 * Loads the front page on a background thread and returns null for any failure, which
	 * onPostExecute turns into the no-data state.
	 */
	private class MainTask extends AsyncTask<Void, Void, MainInfo> {
		
		private int total;

		@Override
		protected MainInfo doInBackground(Void... params) {
			// 请求Url地址
			String Url = "https://api.guide-service.example:40405/1/app/" + Values.DS
					+ "/front";
			// Query parameters carry the app key, the current area, the location held by
			// LocationInfo and page sizes of 16.
			Url += "?source=" + Values.APPKEY;
			Url += "&ds=" + Values.DS;
			Url += "&lat=" + LocationInfo.getInstance().getLat();
			Url += "&lng=" + LocationInfo.getInstance().getLng();
			Url += "&lng=" + LocationInfo.getInstance().getLng();
			Url += "&pc=16";
			Url += "&nc=16";

			Mlog.d("首页 = " + Url);

			// 发送GET请求，获取返回结果
			Cai_HttpClient http = new Cai_HttpClient();
			// A blocking GET on the background thread; its result goes straight into JSONObject,
			// so a response that is not JSON ends in the catch block.
			String result = http.getResult_get(Url, null, Values.USER_AGENT);

			try {
				JSONObject object = new JSONObject(result);
				if (!object.isNull("result")) {
					int code = object.getInt("result");
					// Only a result code of 0 is parsed; any other code, or a missing "result"
					// field, falls through to the null return.
					if (code == 0) {
						total = object.getInt("total");
						Gson mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm").create();
						MainInfo info = mGson.fromJson(result,
								new TypeToken<MainInfo>() {
								}.getType());
						// The nearby list always comes from the local database, never from the
						// server response: it is filled from getUnit when the offline package
						// exists and set to null otherwise.
						if(isHasData(Values.DS)){
							info.setNearList(getUnit());
						}else{
							info.setNearList(null);
						}
						return info;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(MainInfo result) {
			super.onPostExecute(result);
			// On success the loading overlay is hidden and a new adapter replaces the old one.
			// mainInfo must be assigned before MyAdapter is constructed, because its field
			// initializers read it.
			if (result != null) {
				mProgress.setVisibility(View.GONE);
				mainInfo = result;
				mAdapter = new MyAdapter();
				lv_main.setAdapter(mAdapter);
				// The area's coordinates are published through static fields for use outside this
				// screen.
				Values.DS_LAT = result.getAppInfo().getLatitude();
				Values.DS_LNG = result.getAppInfo().getLongitude();
				if(isMain){
					startService(new Intent(mContext, AppNearService.class));
					isMain = false;
				}
				
				mainBmView.setData("4", mainInfo.getAppInfo().getId());
				onLoad();
			} else {
				// On failure the overlay stays visible with only its spinner hidden, so the
				// no-data message stays on screen while the previous list, if any, is left
				// unchanged.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
				onLoad();
			}
		}
	}

	/**
	 * listview的adapter
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * One options object is shared by every promoted thumbnail: the same placeholder is used
		 * while loading, for an empty URI and on failure, with memory and disk caching and RGB_565
		 * to halve bitmap memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_456)
				.showImageForEmptyUri(R.drawable.def_pic_456)
				.showImageOnFail(R.drawable.def_pic_456).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		private LayoutInflater inflater = LayoutInflater.from(mContext);
		/**
		 * Both lists are captured once, when the adapter is built; a reload replaces them by
		 * creating a new adapter, not by changing these fields.
		 */
		private List<UnitDetailInfo> upInfos = mainInfo.getNearList();
		private List<UnitDetailInfo> downInfos = mainInfo.getPromoteList();

		private MainTiTuView mainTiTuView = new MainTiTuView(mContext,
				new MainTiTuView.MainJDTiTuOnclick() {

					@Override
					public void shijing() {
						Intent intent = new Intent(mContext,
								PicShiJingActivity.class);
						intent.putExtra("id", mainInfo.getAppInfo().getId());
						intent.putExtra("type", "4");
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					}

					@Override
					public void menu(int categoryId, int id, String title) {
						// Category 1 opens a distance-sorted unit list with the type menu;
						// category 2 opens the news list; any other category does nothing.
						switch (categoryId) {
						case 1:
							Intent intent = new Intent(mContext,
									UnitListActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("id", id);
							intent.putExtra("sortby", "distance");
							intent.putExtra("menu", (Serializable) mainInfo
									.getTypeList());
							startActivity(intent);
							overridePendingTransition(
									R.anim.activity_enter_right,
									R.anim.activity_yuandian);
							break;

						case 2:
							// Before opening the news list, the previous visit time for this area
							// is moved to the key DS+"old" and the current time is saved under DS,
							// so the cache keeps the last two visit times.
							ACache aCache = ACache.get(mContext,"rdata");
							String rdata = aCache.getAsString(Values.DS);
							if(rdata != null){
								aCache.put(Values.DS+"old", rdata);
							}
							aCache.put(Values.DS,new CCM_DateTime().Datetime2());
							Intent intent1 = new Intent(mContext,
									NewsListActivity.class);
							intent1.putExtra("title", title);
							intent1.putExtra("id", id);
							startActivity(intent1);
							overridePendingTransition(
									R.anim.activity_enter_right,
									R.anim.activity_yuandian);
							break;
						}
					}

					@Override
					public void lianShu() {
						Intent intent = new Intent(mContext,
								LianShuJQActivity.class);
						intent.putExtra("id", mainInfo.getAppInfo()
								.getRelativeId());
						intent.putExtra("title", mainInfo.getAppInfo()
								.getTitle());
						intent.putExtra("enterType", false);
						intent.putExtra("animType", 5);
						startActivity(intent);
						overridePendingTransition(
								R.anim.activity_enter_soufang,
								R.anim.activity_yuandian);
					}

					@Override
					public void dianZan() {
						// Liking requires a logged-in user; otherwise the login screen opens and
						// nothing is sent.
						if (!isLogin()) {
							startActivity(new Intent(mContext,
									LoginActivity.class));
						} else {
							mainTiTuView.dianZan(userInfo);
						}
					}
				});
		/**
		 * Makes the title view bind its data only the first time row 0 is drawn; later calls reuse
		 * the view as it is.
		 */
		private boolean firstMain = true;

		/**
		 * Receives upInfos, the nearby list, which is null when no offline package exists; its
		 * onNoData callback then hands the area to jingQu2.
		 */
		private MainTuiJianView mainTuiJianView = new MainTuiJianView(mContext,
				false, "nearby", inflater, upInfos,
				new MainTuiJianView.MainTuJianOnclick() {

					@Override
					public void onItem(int index) {
						Intent intent = new Intent(mContext,
								JQDetailActivity.class);
						intent.putExtra("enterType", 2);
						intent.putExtra("tagId", mainInfo.getNearList()
								.get(index).getUnit_id());
						intent.putExtra("number", index);
						intent.putExtra("JQname", title);
						intent.putExtra("appId", mainInfo.getAppInfo().getId());
						mContext.startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					}

					@Override
					public void onBiaoQian() {
						// The list screen opens once JQTool calls back, whatever value it passes
						// for has.
						new JQTool(mContext, mainInfo.getAppInfo(),
								new JQTool.OnBack() {
									
									@Override
									public void hasData(boolean has) {
										Intent intent = new Intent(mContext,
												ZNewJDListActivity.class);
										intent.putExtra("title", "景点列表");
										intent.putExtra("animType", 4);
										startActivity(intent);
									}
								});
					}

					@Override
					public void onNoData() {
						jingQu2(mainInfo.getAppInfo());
					}
				});

		public MyAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// Two header rows plus one row per pair of promoted units. For example, 6 units give
			// 6/2+2 = 5 rows; with 5 units, 5/2 is 2, so 4 rows appear and the fifth unit is not
			// shown.
			return mainInfo == null ? 0 : downInfos.size()/2 + 2;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A row is inflated fresh whenever convertView is missing or carries no holder tag;
			// otherwise its holder is reused.
			if (view == null || view.getTag() == null) {
				view = inflater.inflate(R.layout.daolan_item_main, null);
				holder = new ViewHolder();
				holder.iv_item_pic = (ImageView) view
						.findViewById(R.id.iv_item_pic);
				holder.iv_item_biaoqian = (ImageView) view
						.findViewById(R.id.iv_item_biaoqian);
				holder.tv_item_juli = (TextView) view
						.findViewById(R.id.tv_item_juli);
				holder.tv_item_name = (TextView) view
						.findViewById(R.id.tv_item_name);
				holder.iv_item_pic_right = (ImageView) view
						.findViewById(R.id.iv_item_pic_right);
				holder.tv_item_juli_right = (TextView) view
						.findViewById(R.id.tv_item_juli_right);
				holder.tv_item_name_right = (TextView) view
						.findViewById(R.id.tv_item_name_right);
				holder.iv_item_dao = (ImageView) view
						.findViewById(R.id.iv_item_dao);
				holder.iv_item_dao_right = (ImageView) view
						.findViewById(R.id.iv_item_dao_right);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Rows 0 and 1 return the header views in place of the inflated row, so nothing in the
			// holder is used for them.
			if (position == 0) {
				if(firstMain){
					firstMain = false;
					mainTiTuView.setView(inflater, mainInfo);
				}
				view = mainTiTuView.getView();
			} else if (position == 1) {
				view = mainTuiJianView.getView();
			} else {
				// Only the first pair row shows the tag icon, which opens the recommended list; on
				// recycled rows it is hidden again so it cannot reappear further down.
				if (position == 2) {
					holder.iv_item_biaoqian.setVisibility(View.VISIBLE);
					holder.iv_item_biaoqian
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											UnitListActivity.class);
									intent.putExtra("isTag", true);
									intent.putExtra("title", "推荐");
									intent.putExtra("id", 1);
									intent.putExtra("menu",
											(Serializable) mainInfo
													.getTypeList());
									intent.putExtra("animType", 4);
									startActivity(intent);
								}
							});
				} else {
					holder.iv_item_biaoqian.setVisibility(View.GONE);
				}

				// Maps a pair row to its left unit. For example, position 2 gives index 0, and
				// position 4 gives index 4, showing units 4 and 5.
				final int index = (position-2) * 2;
				holder.tv_item_name.setText(downInfos.get(index).getUnit_name());
				// Coordinates arrive as strings and are parsed here, so each promoted unit needs
				// numeric latitude and longitude or parseDouble throws.
				double lat1 = Double.parseDouble(downInfos.get(index)
						.getLatitude());
				double lng1 = Double.parseDouble(downInfos.get(index)
						.getLongitude());

				double lat2 = Double.parseDouble(downInfos.get(index + 1)
						.getLatitude());
				double lng2 = Double.parseDouble(downInfos.get(index + 1)
						.getLongitude());

				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				// Distances are measured from the location held by LocationInfo when the row is
				// drawn; they change only when the row is redrawn.
				holder.tv_item_juli.setText(new LatLngToM().gps2String(lat1,
						lng1, lat, lng));

				holder.tv_item_name_right.setText(downInfos.get(index + 1)
						.getUnit_name());
				holder.tv_item_juli_right.setText(new LatLngToM().gps2String(
						lat2, lng2, lat, lng));

				
					// The small marker shows only for units that carry an associated app.
					if (downInfos.get(index).getApp() != null) {
						holder.iv_item_dao.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_dao.setVisibility(View.GONE);
					}

					if (downInfos.get(index+1).getApp() != null) {
						holder.iv_item_dao_right
								.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_dao_right.setVisibility(View.GONE);
					}
				

				// A null thumbnail shows the placeholder directly; an existing URL is requested at
				// size 456 through PicDictToll.
				if (downInfos.get(index).getThumb_url() != null) {
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(downInfos.get(index).getThumb_url(), 456),
							holder.iv_item_pic, options);
				} else {
					holder.iv_item_pic.setImageResource(R.drawable.def_pic_456);
				}

				if (downInfos.get(index + 1).getThumb_url() != null) {
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(downInfos.get(index + 1).getThumb_url(), 456),
							holder.iv_item_pic_right, options);
				} else {
					holder.iv_item_pic_right
							.setImageResource(R.drawable.def_pic_456);
				}

				holder.iv_item_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A unit of type "1" opens the LianShuJQActivity screen and any other type
						// opens the unit detail page. getUnit_type must not be null here.
						if (downInfos.get(index).getUnit_type()
								.equals("1")) {
							Intent intent = new Intent(mContext,
									LianShuJQActivity.class);
							intent.putExtra("id", downInfos.get(index)
									.getUnit_id());
							intent.putExtra("title", downInfos.get(index)
									.getUnit_name());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,
									R.anim.activity_yuandian);
						} else {
							Intent intent = new Intent(mContext,
									UnitDetailActivity.class);
							intent.putExtra("id", downInfos.get(index)
									.getUnit_id());
							intent.putExtra("title", downInfos.get(index)
									.getUnit_name());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,
									R.anim.activity_yuandian);
						}
					}
				});

				holder.iv_item_pic_right
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (downInfos.get(index + 1).getUnit_type()
										.equals("1")) {
									Intent intent = new Intent(mContext,
											LianShuJQActivity.class);
									intent.putExtra("id", downInfos.get(
											index + 1).getUnit_id());
									intent.putExtra("title", downInfos.get(
											index + 1).getUnit_name());
									startActivity(intent);
									overridePendingTransition(
											R.anim.activity_enter_right,
											R.anim.activity_yuandian);
								} else {
									Intent intent = new Intent(mContext,
											UnitDetailActivity.class);
									intent.putExtra("id", downInfos.get(
											index + 1).getUnit_id());
									intent.putExtra("title", downInfos.get(
											index + 1).getUnit_name());
									startActivity(intent);
									overridePendingTransition(
											R.anim.activity_enter_right,
											R.anim.activity_yuandian);
								}
							}
						});

			}
			return view;
		}

		class ViewHolder {
			ImageView iv_item_pic, iv_item_biaoqian, iv_item_dao,
					iv_item_pic_right, iv_item_dao_right;
			TextView tv_item_juli, tv_item_juli_right, tv_item_name,
					tv_item_name_right;
		}
	}

	/**
	 * 弹出框的选择
	 */
	private void popupWindow() {
		// Replaces the popup on each call, which is why a scenic-area change rebuilds it right
		// after switching.
		cai_PopupWindow = new Cai_PopupWindow(mContext);
		cai_PopupWindow.setPopupListener(new Cai_PopupWindow.PopupIF() {
			
			@Override
			public void onListener() {
				if (bgTag) {
					iv_title_bg.setBackgroundResource(R.color.titleBg);
				} else {
					iv_title_bg.setBackgroundResource(R.drawable.title_bg);
				}
			}
			
			@Override
			public void jingQuChange(AppInfo appInfo) {
				jingQu(appInfo);
				popupWindow();
			}
			
			@Override
			public void cityChange(AppInfo appInfo) {
				city(appInfo);
			}
		});
	}

	/**
	 * 城市切换
	 */
	private void city(AppInfo appInfo) {
		// Switching city leaves this screen for MainActivity and then sets the global area to the
		// chosen city.
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("appName", appInfo.getTitle());
		intent.putExtra("isCity", true);
		startActivity(intent);
		Values.DS = appInfo.getAppKey();
		Values.DS_ID = appInfo.getId();
	}

	/**
	 * 景区切换
	 */
	private void jingQu(final AppInfo bean) {
		// Switches area at once: updates the title, shows the loading overlay, rewrites DS and
		// DS_ID, prepares the local database if its package exists, then reloads.
		title = bean.getTitle();
		tv_title.setText(title);
		mProgress.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tisi.setText("加载中...");
		Values.DS = bean.getAppKey();
		Values.DS_ID = bean.getId();
		
		/**
		 * 是否有数据
		 */
		if(isHasData(Values.DS)){
			new Cai_DataCleanManager().cleanDatabases(mContext);
			Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager.getManager(mContext); //获取数据库管理的单例模式
			mg.setData(Values.dbPath, Values.SDCARD_FILE(".JqData")+Values.DS+"/");
			mg.getDatabase("data.db"); // 获取初始化的数据库
			Cai_AssetsDatabaseManager.closeAllDatabase();
			Values.JD_PATH = Values.DS;
		}
		
		hasGPS();
	}


	/**
	 * 景区切换
	 */
	private void jingQu2(final AppInfo bean) {
		// Unlike jingQu, the switch happens only when JQTool reports has as true, and the local
		// database is not prepared here; has false leaves the current area unchanged.
		new JQTool(mContext, bean, new JQTool.OnBack() {
			
			@Override
			public void hasData(boolean has) {
				if(has){
					title = bean.getTitle();
					tv_title.setText(title);
					mProgress.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					tisi.setText("加载中...");
					Values.DS = bean.getAppKey();
					Values.DS_ID = bean.getId();
					hasGPS();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Receivers are released before the superclass teardown, matching their registration in
		// init.
		unRegister();
		super.onDestroy();
	}
	
	public boolean isLogin() {
		// The cached user is read only while userInfo is null; once it is set, this returns true
		// without checking the cache again. callBack is the only other method here that reloads
		// it.
		if (userInfo == null) {
			ACache aCache = ACache.get(MainJQActivity.this, "user");
			Object o = aCache.getAsObject("userInfo");
			if (o != null) {
				userInfo = (UserInfo) o;
				return true;
			} else {
				return false;
			}
		}else{
			return true;
		}
		
		
	}
	
	/**
	 * Registers two broadcast receivers, one for "com.dralaro.success" and one for
	 * "com.dralaro.appNear". On the appNear broadcast, AppNearAPI is called with the current
	 * location.
	 */
	private void register() {
		// 注册自定义广播接收器
		mReceiver = new RegistSuccessReceiver(MainJQActivity.this);
		IntentFilter filter = new IntentFilter(
				"com.dralaro.success");
		registerReceiver(mReceiver, filter);
		
		// The AppNearAPI callback has an empty body, so the nearby response changes nothing on
		// this screen.
		dataUpdataReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {
			
			@Override
			public void isUpdata() {
				new AppNearAPI(mContext, ""+LocationInfo.getInstance().getLat(), ""+LocationInfo.getInstance().getLng(), new AppNearAPI.AppNearIF() {
					
					@Override
					public void appNearInfo(boolean tag, AppInfo result) {
					}
				}).execute();
			}
		});
		IntentFilter filter2 = new IntentFilter("com.dralaro.appNear");
		registerReceiver(dataUpdataReceiver, filter2);
	}
	
	private void unRegister() {
		// Each receiver is unregistered only if it was created, which happens in register.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		if(dataUpdataReceiver != null){
			unregisterReceiver(dataUpdataReceiver);
		}
	}
	
	
	public void callBack(){
		// Reloads the user from the "user" cache and sets userInfo to null when no entry is
		// stored.
		userInfo = (UserInfo)ACache.get(MainJQActivity.this, "user").getAsObject("userInfo");
	}
	

	/**
	 * Builds the nearby list from at most 8 viewpoints of type 1 in the local data.db. Each
	 * entry's thumbnail is the first image file_name stored for that viewpoint, or none.
	 */
	private List<UnitDetailInfo> getUnit() {
		// Opens the app-private database named data.db, the name that the area-switch code loads
		// through Cai_AssetsDatabaseManager, and keeps viewpoints of type 1 only.
		SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		List<HashMap<String, String>> marks = New_DataBaseOperate.SelectList(db,
				"viewpoints", new String[] { "id", "name", "coordinates","introduction","mapCoordinate" }, "type=?",
				new String[] { "1" }, null);
		
		List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();
		int fanwei;
		// Takes the first eight rows in the order the query returns them; fewer rows are all kept,
		// and an empty result gives an empty list.
		if(marks.size()>8){
			fanwei = 8;
		}else{
			fanwei = marks.size();
		}
		
		for(int i=0;i<fanwei;i++){
			UnitDetailInfo info = new UnitDetailInfo();
			info.setUnit_id(marks.get(i).get("id"));
			info.setUnit_name(marks.get(i).get("name"));
			
			// mapCoordinate is split on commas, and its second field is passed to gToB before the
			// first. For example, "117.0,36.6" becomes gToB(36.6, 117.0). The converted values are
			// stored as strings to match the other unit fields.
			String[] strs = marks.get(i).get("mapCoordinate").split(",");
			
			LatLng latLng = new BaiDuLatLng().gToB(Double.parseDouble(strs[1]), Double.parseDouble(strs[0]));
			info.setLatitude(""+latLng.latitude);
			info.setLongitude(""+latLng.longitude);
			
			// The database is reopened for each viewpoint before querying its images, and the
			// first file_name returned becomes the thumbnail; a viewpoint with no image rows gets
			// a null thumbnail.
			db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			List<String> files = New_DataBaseOperate.Select_onecoumn_List(db, "image", "file_name", "view_point_id=?", new String[]{info.getUnit_id()});
			info.setThumb_url(files.isEmpty() ? null : files.get(0));
			infos.add(info);
		}
		return infos;
	}
}
