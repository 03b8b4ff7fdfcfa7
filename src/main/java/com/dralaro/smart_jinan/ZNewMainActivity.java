/*
 * Hosts a five-tab screen whose tabs swap fragments inside one container: the home fragment is
 * added at start and the others are created on first tap. init reads the launch flags, registers
 * broadcast receivers and starts an update check and a main-info request. Tab clicks are wired
 * only once that request returns data. onClick passes the tapped and current index to
 * initFragment, which creates any missing fragment and then calls switchTab to hide the old
 * fragment, show the new one and recolor the bar. The isCity flag picks which fragments tabs three
 * and four use.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.MainTaskAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.data.JQTool;
import com.dralaro.fragments.ZNewLianShuCityFragment;
import com.dralaro.fragments.ZNewLianShuJQFragment;
import com.dralaro.fragments.ZNewMainFragment;
import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.fragments.ZNewMapMFragment;
import com.dralaro.fragments.ZNewMySettingFragment;
import com.dralaro.fragments.ZNewXingChengFragment;
import com.dralaro.services.ExitLoginReceiver;
import com.dralaro.services.LoctionService;
import com.dralaro.services.LoctionUpdate2Receiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.Values;

import java.util.Timer;
import java.util.TimerTask;

public class ZNewMainActivity extends StyleAnimActivity {

	/**
	 * Set from the launch intent; when true, the first non-null main-info result also caches the
	 * download QR code and starts a nearby-app request, after which the flag is cleared.
	 */
	private boolean isMain;
	private Context mContext;
	/**
	 * Read from the launch intent; when false, the tab labels are rewritten and tabs three and
	 * four use the JQ fragments instead of the city ones.
	 */
	private boolean isCity;

	private ImageView iv_tabOne, iv_tabTwo, iv_tabThree, iv_tabFour, iv_tabFive;
	private TextView tv_tabOne, tv_tabTwo, tv_tabThree, tv_tabFour, tv_tabFive;
	/**
	 * Holds the last non-null MainInfo. Tab fragments read its type list, app info and relative
	 * id, and tab clicks are only wired after it is set, so those reads see a loaded value.
	 */
	private MainInfo result;
	/**
	 * Index of the visible tab, 0 to 4; it starts at 0 because findView shows the home fragment
	 * first.
	 */
	private int nowTag = 0;

	private LoctionUpdate2Receiver loctionUpdateReceiver;
	private RegistSuccessReceiver mReceiver;
	private ExitLoginReceiver exitLoginReceiver;
	private FragmentManager mFragmentManager;
	private ZNewMainFragment zNewMainFragment;
	private ZNewMapMFragment zNewMapMFragment;
	private ZNewMySettingFragment zNewMySettingFragment;
	private ZNewXingChengFragment zNewXingChengFragment;
	private ZNewLianShuCityFragment zNewLianShuCityFragment;
	private ZNewMapJQFragment zNewMapJQFragment;
	private ZNewLianShuJQFragment zNewLianShuJQFragment;

	@Override
	public int layoutResID() {
		return R.layout.activity_new_main;
	}

	@Override
	public void findView() {
		iv_tabOne = (ImageView) findViewById(R.id.iv_tabOne);
		iv_tabTwo = (ImageView) findViewById(R.id.iv_tabTwo);
		iv_tabThree = (ImageView) findViewById(R.id.iv_tabThree);
		iv_tabFour = (ImageView) findViewById(R.id.iv_tabFour);
		iv_tabFive = (ImageView) findViewById(R.id.iv_tabFive);

		tv_tabOne = (TextView) findViewById(R.id.tv_tabOne);
		tv_tabTwo = (TextView) findViewById(R.id.tv_tabTwo);
		tv_tabThree = (TextView) findViewById(R.id.tv_tabThree);
		tv_tabFour = (TextView) findViewById(R.id.tv_tabFour);
		tv_tabFive = (TextView) findViewById(R.id.tv_tabFive);

		// The home fragment is added and shown here, before any request returns, so switchTab can
		// hide or show it without a null check.
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		zNewMainFragment = new ZNewMainFragment();
		fragmentTransaction.add(R.id.fragment, zNewMainFragment);
		fragmentTransaction.show(zNewMainFragment).commit();
	}

	/**
	 * Runs when the main-info request finishes. The home fragment is initialised even with a null
	 * result, but listeners and globals are only set when data arrived.
	 */
	MainTaskAPI.MainIF mainIf = new MainTaskAPI.MainIF() {
		@Override
		public void onPostExecute(MainInfo bean) {
			zNewMainFragment.init(isCity, bean, name);
			if (bean != null) {
				result = bean;

				// Until this runs, taps on the tab bar do nothing, which is why initFragment can
				// dereference result without checking it.
				findViewById(R.id.ll_tabOne).setOnClickListener(
						ZNewMainActivity.this);
				findViewById(R.id.ll_tabTwo).setOnClickListener(
						ZNewMainActivity.this);
				findViewById(R.id.ll_tabThree).setOnClickListener(
						ZNewMainActivity.this);
				findViewById(R.id.ll_tabFour).setOnClickListener(
						ZNewMainActivity.this);
				findViewById(R.id.ll_tabFive).setOnClickListener(
						ZNewMainActivity.this);

				// Stores the app's coordinates in static fields that other classes read.
				Values.DS_LAT = bean.getAppInfo().getLatitude();
				Values.DS_LNG = bean.getAppInfo().getLongitude();

				if (isMain) {
					ACache.get(mContext).put(Values.QRCODEURL,
							bean.getAppInfo().getDownloadQRCode());
					new AppNearAPI(mContext,
							LocationInfo.getInstance().getLat() + "",
							LocationInfo.getInstance().getLng() + "",
							new AppNearAPI.AppNearIF() {
								@Override
								public void appNearInfo(boolean isDS, AppInfo ai) {
								}
							}).execute();

					// Cleared so a later call of this callback skips the caching and nearby
					// request.
					isMain = false;

				}

			}
		}
	};

	/**
	 * Launch-supplied app name handed to the home and map fragments; it is assigned in init before
	 * the request starts, so the callback sees it.
	 */
	private String name;

	@Override
	public void init() {
		// mContext must be set before register, which registers the location receiver through it.
		mContext = this;
		register();
		isMain = getIntent().getBooleanExtra("isMain", false);
		isCity = getIntent().getBooleanExtra("isCity", false);
		// setBmView writes to the tab views, so findView must already have run.
		if (!isCity) {
			setBmView();
		}
		name = getIntent().getStringExtra("appName");

		new UpDateAPI(this, false).execute();
		// Only this request drives the tab setup; the update check runs independently.
		new MainTaskAPI(mainIf).execute();

	}

	/**
	 * Relabels the first four tabs and swaps the fourth icon for the non-city layout; the fifth
	 * tab keeps its layout text.
	 */
	private void setBmView() {
		tv_tabOne.setText("景区首页");
		tv_tabTwo.setText("周边地图");
		tv_tabThree.setText("景区名片");
		tv_tabFour.setText("语音导览");
		iv_tabFour.setImageResource(R.drawable.jingqu_home_tab_04);
	}

	@Override
	public void onClick(View v) {
		// Each case ignores a tap on the tab already shown, so initFragment always gets two
		// different indices. Example: tapping tab three while on home calls initFragment(2, 0).
		switch (v.getId()) {
		case R.id.ll_tabOne:
			if (nowTag != 0) {
				initFragment(0, nowTag);
			}
			break;
		case R.id.ll_tabTwo:
			if (nowTag != 1) {
				initFragment(1, nowTag);
			}
			break;
		case R.id.ll_tabThree:
			if (nowTag != 2) {
				initFragment(2, nowTag);
			}
			break;
		case R.id.ll_tabFour:
			if (nowTag != 3) {
				initFragment(3, nowTag);
			}
			break;
		case R.id.ll_tabFive:
			if (nowTag != 4) {
				initFragment(4, nowTag);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Creates the target tab's fragment if it is missing, then hands over to switchTab to change
	 * the visible fragment. The case for tab 0 is empty because that fragment already exists.
	 */
	private void initFragment(final int now, final int old) {
		switch (now) {
		case 0:

			break;
		case 1:
			if (zNewMapMFragment == null) {
				zNewMapMFragment = new ZNewMapMFragment(name, result
						.getTypeList());
				mFragmentManager.beginTransaction()
						.add(R.id.fragment, zNewMapMFragment).commit();
			}
			break;
		case 2:
			// Tab three builds one of two fragments depending on isCity. switchTab hides and shows
			// the same choice, so isCity must not change after start.
			if (isCity) {
				if (zNewLianShuCityFragment == null) {
					zNewLianShuCityFragment = new ZNewLianShuCityFragment();
					mFragmentManager.beginTransaction()
							.add(R.id.fragment, zNewLianShuCityFragment)
							.commit();
				}
			} else {
				if (zNewLianShuJQFragment == null) {
					zNewLianShuJQFragment = new ZNewLianShuJQFragment(result
							.getAppInfo().getRelativeId());
					mFragmentManager.beginTransaction()
							.add(R.id.fragment, zNewLianShuJQFragment).commit();
				}
			}

			break;
		case 3:
			if (isCity) {
				if (zNewXingChengFragment == null) {
					zNewXingChengFragment = new ZNewXingChengFragment();
					mFragmentManager.beginTransaction()
							.add(R.id.fragment, zNewXingChengFragment).commit();
				}
			} else {
				// The fragment is created asynchronously once JQTool reports back
				if (zNewMapJQFragment == null) {
					// The first time, this path returns early and switchTab runs from the
					// callback instead. That way the fragment exists before it is shown. The
					// fragment is created whatever hasData reports. On later taps the fragment is
					// non-null and control falls through to the switchTab call below.
					new JQTool(mContext, result.getAppInfo(),
							new JQTool.OnBack() {

								@Override
								public void hasData(boolean has) {
									// A second tap before the first answer only shows it.
									if (zNewMapJQFragment == null) {
										zNewMapJQFragment = new ZNewMapJQFragment(
												name);
										mFragmentManager
												.beginTransaction()
												.add(R.id.fragment,
														zNewMapJQFragment).commit();
									}
									switchTab(now, old);
								}
							});

					return;
				}
			}

			break;
		case 4:
			if (zNewMySettingFragment == null) {
				zNewMySettingFragment = new ZNewMySettingFragment();
				mFragmentManager.beginTransaction()
						.add(R.id.fragment, zNewMySettingFragment).commit();
			}
			break;
		default:
			break;
		}
		// Reached for every case except the first-time JQ map path, which returns early and
		// switches from its callback.
		switchTab(now, old);

	}

	/**
	 * Hides the fragment for old and resets its label color and icon, then shows the fragment for
	 * now with the highlighted color and icon. Each fragment touched is non-null, because
	 * initFragment creates it before switching to it, and a tab only becomes old after it was
	 * shown. Example: on tab 2, tapping tab 4 hides the LianShu fragment matching isCity, shows
	 * the settings fragment and sets nowTag to 4.
	 */
	private void switchTab(int now, int old) {
		switch (old) {
		case 0:
			tv_tabOne.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabOne.setImageResource(R.drawable.tab_home_normal);

			mFragmentManager.beginTransaction().hide(zNewMainFragment).commit();
			break;
		case 1:
			tv_tabTwo.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabTwo.setImageResource(R.drawable.tab_map_normal);

			mFragmentManager.beginTransaction().hide(zNewMapMFragment).commit();
			break;
		case 2:
			tv_tabThree.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabThree.setImageResource(R.drawable.tab_card_normal);
			if (isCity) {
				mFragmentManager.beginTransaction()
						.hide(zNewLianShuCityFragment).commit();
			} else {
				mFragmentManager.beginTransaction()
						.hide(zNewLianShuJQFragment).commit();
			}
			break;
		case 3:
			tv_tabFour.setTextColor(getResources().getColor(R.color.text_hei));
			if (isCity) {
				iv_tabFour.setImageResource(R.drawable.tab_xingcheng_normal);

				mFragmentManager.beginTransaction().hide(zNewXingChengFragment)
						.commit();
			} else {
				// In the non-city layout the normal fourth icon is the same one setBmView set.
				iv_tabFour.setImageResource(R.drawable.jingqu_home_tab_04);

				mFragmentManager.beginTransaction().hide(zNewMapJQFragment)
						.commit();
			}

			break;
		case 4:
			tv_tabFive.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabFive.setImageResource(R.drawable.tab_wode_normal);

			mFragmentManager.beginTransaction().hide(zNewMySettingFragment)
					.commit();
			break;
		default:
			break;
		}

		switch (now) {
		case 0:
			tv_tabOne
					.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabOne.setImageResource(R.drawable.tab_home_selected);

			mFragmentManager.beginTransaction().show(zNewMainFragment).commit();
			break;
		case 1:
			tv_tabTwo
					.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabTwo.setImageResource(R.drawable.tab_map_selected);
			mFragmentManager.beginTransaction().show(zNewMapMFragment).commit();
			break;
		case 2:
			tv_tabThree.setTextColor(getResources().getColor(
					R.color.text_juhuang));
			iv_tabThree.setImageResource(R.drawable.tab_card_selected);
			if (isCity) {
				mFragmentManager.beginTransaction()
						.show(zNewLianShuCityFragment).commit();
			} else {
				mFragmentManager.beginTransaction()
						.show(zNewLianShuJQFragment).commit();
			}
			break;
		case 3:
			tv_tabFour.setTextColor(getResources().getColor(R.color.text_juhuang));
			if (isCity) {
				iv_tabFour.setImageResource(R.drawable.tab_xingcheng_selected);
				mFragmentManager.beginTransaction().show(zNewXingChengFragment)
						.commit();
			} else {
				// 更换全局DB
				JQTool.changeDBFile(mContext, Values.DS);
				iv_tabFour.setImageResource(R.drawable.jingqu_home_tab_09);
				mFragmentManager.beginTransaction().show(zNewMapJQFragment)
						.commit();
			}
			break;
		case 4:
			tv_tabFive
					.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabFive.setImageResource(R.drawable.tab_wode_selected);
			mFragmentManager.beginTransaction().show(zNewMySettingFragment)
					.commit();
			break;
		default:
			break;
		}
		// Updated last, so onClick compares the next tap against the tab now shown.
		nowTag = now;
	}

	/**
	 * Registers three receivers, each given this activity; all are released by unRegister from
	 * onDestroy.
	 */
	private void register() {
		// 注册 位置更新Receiver
		loctionUpdateReceiver = new LoctionUpdate2Receiver(this);
		IntentFilter locUpdateFilter = new IntentFilter(
				Values.IF_LOC_UPDATE_MAP);
		mContext.registerReceiver(loctionUpdateReceiver, locUpdateFilter);

		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter(
				"com.dralaro.success");
		registerReceiver(mReceiver, filter);

		exitLoginReceiver = new ExitLoginReceiver(this);
		IntentFilter filter2 = new IntentFilter(
				"com.dralaro.exitLogin");
		registerReceiver(exitLoginReceiver, filter2);
	}

	/**
	 * The null checks cover receivers that were never created.
	 */
	private void unRegister() {
		if (loctionUpdateReceiver != null) {
			mContext.unregisterReceiver(loctionUpdateReceiver);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (exitLoginReceiver != null) {
			unregisterReceiver(exitLoginReceiver);
		}
	}

	/**
	 * Forwards the GPS event to the map fragment only once it has been created.
	 */
	@Override
	public void hasGPS() {
		super.hasGPS();
		if (zNewMapMFragment != null) {
			zNewMapMFragment.hasGPS();
		}
	}

	/**
	 * Passes the flag only to those of these three fragments that already exist; fragments created
	 * later do not receive it.
	 */
	public void callBack(boolean isCanRead) {
		if (zNewMySettingFragment != null) {
			zNewMySettingFragment.callBack(isCanRead);
		}
		if (zNewMainFragment != null) {
			zNewMainFragment.callBack(isCanRead);
		}
		if (zNewLianShuCityFragment != null) {
			zNewLianShuCityFragment.callBack(isCanRead);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	/**
	 * Static, so the pending-exit state is shared by every instance of this activity and outlives
	 * any one of them.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * The first press sets the flag and shows a toast, and a timer clears the flag after 1000 ms.
	 * Example: presses at 0 ms and 600 ms exit, while presses at 0 ms and 1200 ms only show the
	 * toast twice.
	 */
	private void exitBy2Click() {
		Timer tExit;
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, R.string.str_exit, Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling ends the timer's thread once the flag is reset.
					tExit.cancel();
				}
			}, 1000); // 如果1秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// The location service is stopped before finishing, so it does not keep running after
			// this screen closes.
			stopService(new Intent(mContext, LoctionService.class));
			finish();
		}
	}

}
