/*
 * Loads units in pages of 10 through ListTask, for either a tag or a menu id, with the current
 * sort, position and keyword. refresh resets to page 1 and load requests the current page; listIF
 * appends the reply, advances page and decides whether pull-to-load stays on. The first unit feeds
 * the ListTiTuView header and MyAdapter shows the rest, so the adapter and the click handler both
 * offset by one. Sort tabs and the title menu only change sortby or id, then go through refresh.
 */
package com.dralaro.smart_jinan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.ListTask;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.view.ListTiTuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Units of a tag (isTag) or a menu id, 10 a page. The first unit fills the ListTiTuView header,
 * whose 最近/欢迎 tabs sort by distance/likes (tapping the chosen one again clears the sort);
 * the others are rows. The title offers the unit menus of "menu".
 */
public class UnitListActivity extends StyleSlidingBackAnimActivity {
	protected Context mContext;
	private TextView tv_list_title, tisi;
	protected XListView lv_list;
	private View mProgress;
	private ProgressBar progressBar;
	/**
	 * Units from all loaded pages, in reply order. Index 0 belongs to the header, and rows start
	 * at index 1.
	 */
	private List<UnitDetailInfo> mInfos = new ArrayList<UnitDetailInfo>();
	private MyAdapter mAdapter;
	private ListTiTuView listTiTuView;
	/**
	 * Added on the first non-empty reply and removed when page 1 comes back empty; otherwise only
	 * its content is refreshed, so it is never added twice.
	 */
	private View header;
	private List<MenuInfo> menus;
	private boolean isTag;
	private int id;
	private String sortby;
	/** 搜索关键字，列表为 null */
	protected String keyword;
	/**
	 * Next page to request. refresh resets it to 1, and it advances only after a non-empty reply.
	 */
	private int page = 1;
	/**
	 * True once mInfos holds at least totalCounts units, which turns pull-to-load off.
	 */
	private boolean isAll;

	@Override
	public int layoutResID() {
		return R.layout.activity_unit_list;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_list_back).setOnClickListener(this);
		tv_list_title = (TextView) findViewById(R.id.tv_list_title);
		lv_list = (XListView) findViewById(R.id.lv_list);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		mContext = this;
		isTag = getIntent().getBooleanExtra("isTag", false);
		id = getIntent().getIntExtra("id", 0);
		sortby = getIntent().getStringExtra("sortby");
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			tv_list_title.setText(title);
		}
		menus = (List<MenuInfo>) getIntent().getSerializableExtra("menu");
		// The title opens the menu only when at least one menu came with the intent.
		if (menus != null && menus.size() > 0) {
			tv_list_title.setOnClickListener(this);
		}
		listTiTuView = new ListTiTuView(mContext, new ListTiTuView.ListTiTuOnclick() {
			@Override
			public void ZuiJin() {
				sort("distance");
			}

			@Override
			public void HuanYing() {
				sort("favor");
			}

			@Override
			public void Kong() {
				sort(null);
			}
		});
		listTiTuView.setView(LayoutInflater.from(mContext), sortby);
		mAdapter = new MyAdapter();
		// Pull-to-load stays off until a reply shows there are more pages.
		lv_list.setPullLoadEnable(false);
		lv_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				load();
			}
		});
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// Position 0 is the pull header, 1 the ListTiTuView (mInfos 0), then the rows.
				int index = position - 1;
				// Position 1 maps to mInfos[0], the header unit, and position 2 to mInfos[1], the
				// first row; taps outside mInfos are ignored.
				if (index >= 0 && index < mInfos.size()) {
					UnitDetailInfo info = mInfos.get(index);
					Intent intent = new Intent(mContext, detailClass(info));
					intent.putExtra("id", info.getUnit_id());
					intent.putExtra("title", info.getUnit_name());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
				}
			}
		});
		// Runs last, so the adapter, header view and listeners exist before any reply arrives.
		start();
	}

	/** 打开后的首次加载 */
	protected void start() {
		refresh();
	}

	/** 景区 (unit_type "1") 打开 LianShuJQActivity，其他打开 UnitDetailActivity */
	protected Class<?> detailClass(UnitDetailInfo info) {
		return "1".equals(info.getUnit_type()) ? LianShuJQActivity.class : UnitDetailActivity.class;
	}

	private void sort(String sort) {
		sortby = sort;
		refresh();
	}

	/** 从第一页重新加载 */
	protected void refresh() {
		// mInfos is not cleared here; the old rows stay until the page 1 reply replaces them.
		page = 1;
		isAll = false;
		load();
	}

	private void load() {
		// The position is read on every request, so distance sorting uses the latest fix.
		new ListTask(isTag, id, sortby, page, 10, 0, LocationInfo.getInstance().getLat(),
				LocationInfo.getInstance().getLng(), keyword, listIF).execute();
	}

	private ListTask.listIF listIF = new ListTask.listIF() {
		@Override
		public void onPostExecute(List<UnitDetailInfo> list, int totalCounts) {
			if (list != null && list.size() > 0) {
				mProgress.setVisibility(View.GONE);
				// Example with totalCounts 23: pages 1 and 2 bring 10 units each and isAll stays
				// false. Page 3 brings 3, mInfos reaches 23 and isAll turns true. MyAdapter then
				// shows 22 rows under the header.
				if (page == 1) {
					mInfos.clear();
				}
				mInfos.addAll(list);
				page++;
				isAll = mInfos.size() >= totalCounts;
				if (header == null) {
					header = listTiTuView.getView(mInfos.get(0));
					lv_list.addHeaderView(header);
				} else {
					listTiTuView.getView(mInfos.get(0));
				}
			} else {
				// Only an empty first page clears old results and drops the header. A null list,
				// or an empty later page, keeps what is shown.
				if (list != null && page == 1) {
					// 第一页为空：清空旧结果
					mInfos.clear();
					if (header != null) {
						lv_list.removeHeaderView(header);
						header = null;
					}
				}
				if (mInfos.size() == 0) {
					mProgress.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
				}
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			mAdapter.notifyDataSetChanged();
			// Pull-to-load is offered only while more pages remain and something is shown.
			lv_list.setPullLoadEnable(!isAll && mInfos.size() > 0);
			lv_list.stopRefresh();
			lv_list.stopLoadMore();
			lv_list.setRefreshTime(new CCM_DateTime().Datetime());
		}
	};

	/** 标题弹出单元菜单(categoryId 1)，选中后列出该菜单的单元 */
	private void showMenu() {
		final List<MenuInfo> units = new ArrayList<MenuInfo>();
		for (MenuInfo m : menus) {
			// Only menus with categoryId 1 are offered. units and titles share indexes, so which
			// selects from both.
			if (m.getCategoryId() == 1) {
				units.add(m);
			}
		}
		String[] titles = new String[units.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = units.get(i).getTitle();
		}
		new AlertDialog.Builder(mContext).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing a menu clears isTag, so id is sent as a menu id; the current sortby is
				// kept.
				isTag = false;
				id = units.get(which).getId();
				tv_list_title.setText(units.get(which).getTitle());
				refresh();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_list_back) {
			finish();
		} else if (v.getId() == R.id.tv_list_title) {
			showMenu();
		}
	}

	/** 行：mInfos 从第二个起（第一个在头部） */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Shows def_pic_300 while loading, for a null URI and on failure. RGB_565 uses two bytes
		 * per pixel instead of four.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			// One less than the size of mInfos, because the first unit is in the header; Math.max
			// keeps it at 0 when mInfos is empty.
			return Math.max(0, mInfos.size() - 1);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitDetailInfo info = mInfos.get(position + 1);
			View view = LayoutInflater.from(mContext).inflate(R.layout.daolan_item_list2, null);
			ImageView iv_list_pic = (ImageView) view.findViewById(R.id.iv_list_pic);
			((TextView) view.findViewById(R.id.tv_list_name)).setText(info.getUnit_name());
			((TextView) view.findViewById(R.id.tv_list_dizi)).setText(info.getAddress());
			((TextView) view.findViewById(R.id.tv_list_dianzan))
					.setText(info.getSaygood() == null ? "0" : info.getSaygood());
			// The distance text comes from the unit's coordinates and the position in LocationInfo
			// at bind time.
			double lat = Double.parseDouble(info.getLatitude());
			double lng = Double.parseDouble(info.getLongitude());
			((TextView) view.findViewById(R.id.tv_list_juli)).setText(new LatLngToM().gps2String(lat, lng,
					LocationInfo.getInstance().getLat(), LocationInfo.getInstance().getLng()));
			// Without a thumb URL, the default picture is set directly; otherwise
			// PicDictToll.getUrl builds the URL with 300.
			if (info.getThumb_url() != null) {
				ImageLoader.getInstance().displayImage(PicDictToll.getUrl(info.getThumb_url(), 300),
						iv_list_pic, options);
			} else {
				iv_list_pic.setImageResource(R.drawable.def_pic_300);
			}
			return view;
		}
	}
}
