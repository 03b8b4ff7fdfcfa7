/*
 * Shows a paged list of posts of one kind, fetched ten at a time through NewsListTaskAPI, and
 * opens NewsDetailActivity for a tapped row. The intent gives the title, the kind in the "id"
 * extra and an isTag flag that each request receives. Every result arrives in newsListIF, which
 * appends to mInfos and keeps one marker row at its end: a loading row while more remain, or a
 * no-more-data row once the server's total is reached. The scroll listener drives next-page loads
 * through the flags fAdd and fRetry, pull-to-refresh restarts from page one, and the adapter draws
 * each row from mInfos.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.NewsListTaskAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends StyleSlidingBackAnimActivity {
	public static final String ID = "id";
	public static final String TITLE = "title";
	private ImageButton ib_list_back;
	private Context mContext;
	private XListView lv_list;
	private MyAdapter mAdapter;
	private List<PostInfo> mInfos;
	private View mProgress;
	private TextView tisi;
	/**
	 * Set once mInfos holds the server's total, which stops further page requests.
	 */
	private boolean isAll;
	/**
	 * Set when a page has been appended and more remain. The next scroll to the bottom clears it
	 * and requests the page in page.
	 */
	private boolean fAdd;
	/**
	 * Set after a failed or empty next page, so that the next scroll gesture can set fAdd again.
	 */
	private boolean fRetry;
	/**
	 * Holds only next-page requests, so onRefresh can cancel one still running.
	 */
	private NewsListTaskAPI pageTask;
	/**
	 * The page the next request asks for. It advances only after a page is appended and more
	 * remain.
	 */
	private int page = 1;
	private ProgressBar progressBar;
	/**
	 * Makes the next result replace mInfos instead of being appended.
	 */
	private boolean isRefresh;
	private TextView tv_list_title;
	private String titleName = "资讯";
	private int type = 1;
	private boolean isTag;
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_list_news;
	}

	@Override
	public void findView() {
		ib_list_back = (ImageButton) findViewById(R.id.ib_list_back);
		tv_list_title = (TextView) findViewById(R.id.tv_list_title);
		lv_list = (XListView) findViewById(R.id.lv_list);
		// Paging is done by the scroll listener below rather than by XListView's pull-up load,
		// whose onLoadMore is empty here.
		lv_list.setPullLoadEnable(false);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		ib_list_back.setOnClickListener(this);
	}

	@Override
	public void init() {
		mContext = this;
		isTag = getIntent().getBooleanExtra("isTag", false);
		titleName = getIntent().getStringExtra(TITLE);
		type = getIntent().getIntExtra(ID, 0);
		tv_list_title.setText(titleName);
		mInfos = new ArrayList<PostInfo>();
		mAdapter = new MyAdapter(mContext);
		//xlist
		lv_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The refresh request is not kept in pageTask, so nothing cancels it, and its
				// result clears the list because isRefresh is set.
				page = 1;
				isRefresh = true;
				isAll = false;
				// A next page still on its way would land in the refreshed list: drop it.
				if (pageTask != null) {
					pageTask.cancel(false);
				}
				new NewsListTaskAPI(isTag,null, type, page, 10, null, newsListIF).execute();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		lv_list.setAdapter(mAdapter);
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The user scrolls again after a next page failed: ask for it again.
				if (fRetry) {
					fRetry = false;
					fAdd = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItm, int visibleItmCount,int totalItmCount) {
				if(fAdd){
					// Fires once the last visible row is the last row; with 12 rows and 5 visible,
					// that is when the first visible index reaches 7. Clearing fAdd first keeps
					// later scroll events from starting a second request.
					if (firstVisibleItm >= totalItmCount - visibleItmCount) {
						fAdd = false;
						pageTask = new NewsListTaskAPI(isTag,null, type, page, 10, null, newsListIF);
						pageTask.execute();
					}
				}
			}
			
		});
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The trailing loading or no-more-data row opens nothing.
				if (mInfos.get(position-1).isHasData()) {
					return;
				}
				// List positions run one ahead of mInfos indices, so every lookup here uses
				// position-1.
				Intent intent = new Intent(mContext,NewsDetailActivity.class);
				intent.putExtra("url", mInfos.get(position-1).getUrl());
				intent.putExtra("title", mInfos.get(position-1).getTitle());
				TitleImageInfo titleImageInfo = mInfos.get(position-1).getTitleImageInfo();
				// The picture url goes through PicDictToll with 456, while the list rows use 300.
				// A post without a title image sends null.
				intent.putExtra("picUrl", titleImageInfo != null ? PicDictToll.getUrl(titleImageInfo.getUrl(),456) : null);
				intent.putExtra("type", type);//判断详情展示什么内容
				intent.putExtra("rid", mInfos.get(position-1).getId());//评论的id
				startActivity(intent);
			}
			
		});
		// First page request; its result goes to newsListIF like every later one.
		new NewsListTaskAPI(isTag,null, type, page, 10, null, newsListIF).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_list_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void onLoad(){
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		lv_list.setRefreshTime(new CCM_DateTime().Datetime());
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DisplayImageOptions options;
		CCM_DateTime ccm_DateTime = new CCM_DateTime();
		private ACache aCache;
		private String oldData;
		
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.def_pic_300)
					.showImageForEmptyUri(R.drawable.def_pic_300)
					.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
			// The last-seen time comes from the "rdata" cache under Values.DS+"old", and posts
			// created after it get the new badge. Without a stored value, a fixed early default is
			// used.
			aCache = ACache.get(mContext, "rdata");
			oldData = aCache.getAsString(Values.DS+"old");
			if(oldData == null){
				oldData = "2015-01-01 00:00:00";
			}
		}

		@Override
		public int getCount() {
			return mInfos.size();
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
			ViewHolder holder = null;
			// Marker rows are inflated without a tag, so a recycled marker view fails this check
			// and gets a fresh news row inflated in its place instead of a null holder.
			if(convertView == null || convertView.getTag() == null){
				convertView = mInflater.inflate(R.layout.daolan_item_news_list, null);
				holder = new ViewHolder();
				holder.iv_news_pic = (ImageView) convertView.findViewById(R.id.iv_news_pic);
				holder.tv_news_tag = (TextView) convertView.findViewById(R.id.tv_news_tag);
				holder.tv_news_date = (TextView) convertView.findViewById(R.id.tv_news_date);
				holder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
				holder.tv_news_juli = (TextView) convertView.findViewById(R.id.tv_news_juli);
				holder.tv_news_new = (TextView) convertView.findViewById(R.id.tv_news_new);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// A row with hasData set is the trailing marker: allTag picks the no-more-data layout,
			// and otherwise the loading layout is used.
			if(mInfos.get(position).isHasData()){
				if(mInfos.get(position).isAllTag()){
					convertView = mInflater.inflate(R.layout.daolan_item_nodata, null);
				}else{
					convertView = mInflater.inflate(R.layout.daolan_item_progress, null);
				}
			}else{
				String tag = mInfos.get(position).getTag();
				// Only the two known tag values get a badge background. Any other or null tag
				// hides the badge, which also clears one left on a recycled view.
				if(tag != null){
					if("置顶".equals(tag)){
						holder.tv_news_tag.setBackgroundResource(R.drawable.list_01);
						holder.tv_news_tag.setVisibility(View.VISIBLE);
					}else if("推荐".equals(tag)){
						holder.tv_news_tag.setBackgroundResource(R.drawable.list_02);
						holder.tv_news_tag.setVisibility(View.VISIBLE);
					}else{
						holder.tv_news_tag.setVisibility(View.GONE);
					}
				}else{
					holder.tv_news_tag.setVisibility(View.GONE);
				}
				if(isNew(mInfos.get(position).getCreatedAt(),oldData)){
					holder.tv_news_new.setVisibility(View.VISIBLE);
				}else{
					holder.tv_news_new.setVisibility(View.GONE);
				}
				
				// The distance is measured from the current LocationInfo position; a post whose
				// latitude or longitude does not parse as a double shows none.
				try {
					double lat1 = Double.parseDouble(mInfos.get(position).getLatitude());
					double lng1 = Double.parseDouble(mInfos.get(position).getLongitude());
					double lat = LocationInfo.getInstance().getLat();
					double lng = LocationInfo.getInstance().getLng();
					holder.tv_news_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
				} catch (NumberFormatException | NullPointerException e) {
					holder.tv_news_juli.setText("");
				}
				holder.tv_news_date.setText(mInfos.get(position).getCreatedAt());
				holder.tv_news_title.setText(mInfos.get(position).getTitle());
				TitleImageInfo info = mInfos.get(position).getTitleImageInfo();
				// The placeholder is set first, so a recycled row does not keep the previous
				// post's image while the new one loads or when the post has none.
				holder.iv_news_pic.setImageResource(R.drawable.def_pic_300);
				if(info != null && info.getUrl() != null)
					ImageLoader.getInstance().displayImage(PicDictToll.getUrl(info.getUrl(),300), holder.iv_news_pic, options);
			}
			return convertView;
		}
		
		/**
		 * createdAt is treated as a date only and extended to midnight, and the post counts as new
		 * only if that midnight is strictly after oldDate. For example, if oldDate is midnight of
		 * the post's own day the post is not new, but a post dated the next day is.
		 */
		private boolean isNew(String newsDate,String oldDate){
			long oldTime = ccm_DateTime.StringToLong(oldDate);
			long createdAt = ccm_DateTime.StringToLong(newsDate + " 00:00:00");
			return createdAt > oldTime;
		}
		
		class ViewHolder{
			ImageView iv_news_pic;
			TextView tv_news_tag,tv_news_date,tv_news_title,tv_news_juli;
			TextView tv_news_new;
		}
	}
	
	NewsListTaskAPI.NewsListIF newsListIF = new NewsListTaskAPI.NewsListIF() {
		@Override
		public void onPostExecute(List<PostInfo> result, int total) {
			// A null or empty result leaves mInfos untouched and only shows the no-data hint and
			// toast.
			if(result != null){
				if(result.size() == 0 ){
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
				}else{
					//通告刷新
					mProgress.setVisibility(View.GONE);
					if(isRefresh){
						mInfos.clear();
						isRefresh = false;
					}

					if(mInfos.size() != 0){
						// Drops the trailing marker before appending. With a total of 23, page 1
						// leaves 10 posts plus a loading row and page becomes 2, and page 2 leaves
						// 20 plus a loading row. Page 3 adds 3 more, so 23 equals the total, isAll
						// is set and a no-more-data row is added instead.
						mInfos.remove(mInfos.size()-1);
					}
					mInfos.addAll(result);
					// Compared by equality against the post count, before a marker is added back.
					if(total == mInfos.size()){
						isAll = true;
					}
					if (!isAll) {// 没有全部展示
						fAdd = true;
						// 没有全部显示 添加进度条
						PostInfo info = new PostInfo();
						info.setHasData(true);
						info.setAllTag(false);
						mInfos.add(info);
						page++;
					} else {
						// 添加数据已全部提示
						PostInfo info = new PostInfo();
						info.setHasData(true);
						info.setAllTag(true);
						mInfos.add(info);
					}
					mAdapter.notifyDataSetChanged();
				}
			}else{
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			// A failed or empty next page is asked for again on the user's next scroll.
			fRetry = (result == null || result.size() == 0) && !isAll && mInfos.size() != 0;
			// Ends the pull-refresh animation and stamps the refresh time, whatever the result.
			onLoad();
		}
	};
}
