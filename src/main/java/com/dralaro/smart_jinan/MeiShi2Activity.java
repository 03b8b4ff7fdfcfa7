/*
 * Shows a paged list of PostInfo entries for the tag id passed in the intent, fetched ten at a
 * time through NewsListTaskAPI, and opens NewsDetailActivity when an entry is tapped. init makes
 * the first request, pull-to-refresh starts again from page 1, and the scroll listener asks for
 * the next page once the end of the list is on screen. Every response goes to newsListIF, which
 * merges rows into mInfos, keeps one trailing placeholder row and sets the page and flag fields
 * that the listeners test. MyAdapter reads mInfos directly.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.NewsListTaskAPI;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.PostInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MeiShi2Activity extends StyleSlidingBackAnimActivity
{

	private TextView tv_title, tisi;
	private XListView lv_list;
	private List<PostInfo> mInfos;
	private MyAdapter mAdapter;

	private ProgressBar progressBar;
	private View mProgress;
	/**
	 * Sent with every request and passed to the detail screen as "type"; 0 when the intent has no
	 * "tagId".
	 */
	private int tagId;
	/**
	 * page is the next page to request and only advances after a non-empty page that leaves rows
	 * still to come; count is the page size.
	 */
	private int page = 1, count = 10;
	/**
	 * isRefresh makes the next non-empty result replace the list; isAll is set once the list holds
	 * total rows; fAdd allows one next-page request from onScroll; fRetry turns fAdd back on at
	 * the next scroll after a failed page.
	 */
	private boolean isRefresh, isAll, fAdd, fRetry;
	/**
	 * Only requests started by scrolling are kept here, so onRefresh can cancel one that is still
	 * running.
	 */
	private NewsListTaskAPI pageTask;
	private Context mContext;

	@Override
	public int layoutResID()
	{
		return R.layout.daolan_activity_meishi;
	}

	@Override
	public void findView()
	{

		findViewById(R.id.bn_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_list = (XListView) findViewById(R.id.lv_list);
		// The footer load-more stays off because paging comes from the scroll listener below,
		// which is why onLoadMore is empty.
		lv_list.setPullLoadEnable(false);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void init()
	{
		mContext = this;

		Intent mIntent = getIntent();

		String title = mIntent.getStringExtra("title");

		tv_title.setText(title);

		tagId = mIntent.getIntExtra("tagId", 0);

		mInfos = new ArrayList<PostInfo>();

		mAdapter = new MyAdapter();

		lv_list.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				isRefresh = true;
				isAll = false;
				page = 1;
				// A next page still on its way would land in the refreshed list: drop it.
				if (pageTask != null)
					pageTask.cancel(false);
				new NewsListTaskAPI(false, null, tagId, page, count, null, newsListIF)
						.execute();
			}

			@Override
			public void onLoadMore()
			{

			}
		});
		lv_list.setAdapter(mAdapter);
		// PauseOnScrollListener pauses image loading while the list scrolls or flings, and it
		// passes every scroll callback on to the wrapped listener.
		lv_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// the user scrolls again after a next page failed: ask for it again
				if (fRetry)
				{
					fRetry = false;
					fAdd = true;
				}
			}

			// Called many times per gesture; with 12 rows and 5 on screen the test passes once
			// firstVisibleItem reaches 7, which is when the last row appears.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				// load the next page once the last visible row reaches the end
				if (fAdd && firstVisibleItem >= totalItemCount - visibleItemCount)
				{

					// Cleared before the request so later onScroll calls start no duplicate.
					// onPostExecute sets it again only if more pages remain; after a failed
					// page the next scroll does.
					fAdd = false;
					pageTask = new NewsListTaskAPI(false, null, tagId, page, count, null, newsListIF);
					pageTask.execute();
				}
			}
		}));

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the trailing loading or no-more-data row opens nothing
				if (mInfos.get(position - 1).isHasData())
					return;
				Intent intent = new Intent(mContext, NewsDetailActivity.class);
				// List positions are one higher than mInfos indices, hence position - 1 throughout.
				intent.putExtra("url", mInfos.get(position - 1).getUrl());
				intent.putExtra("title", mInfos.get(position - 1).getTitle());
				intent.putExtra("picUrl", PicDictToll.getUrl(mInfos.get(position - 1)
						.getTitleImageInfo().getUrl(), 456));
				intent.putExtra("type", tagId);
				intent.putExtra("rid", mInfos.get(position - 1).getId());
				startActivity(intent);
			}
		});

		// First page; mProgress stays shown until a non-empty result arrives.
		new NewsListTaskAPI(false, null, tagId, page, count, null, newsListIF)
				.execute();
	}

	NewsListTaskAPI.NewsListIF newsListIF = new NewsListTaskAPI.NewsListIF()
	{

		@Override
		public void onPostExecute(List<PostInfo> result, int total)
		{

			if (result != null)
			{

				if (result.size() != 0)
				{

					mProgress.setVisibility(View.GONE);

					if (isRefresh)
					{
						// The old placeholder is cleared here too, so after a refresh the removal
						// below finds nothing to drop.
						mInfos.clear();
						isRefresh = false;
					}

					// drop the trailing placeholder row before appending
					if (mInfos.size() != 0)
					{
						mInfos.remove(mInfos.size() - 1);
					}

					mInfos.addAll(result);

					// Counted before the new placeholder is appended, so only real rows are
					// compared with total.
					if (total == mInfos.size())
					{
						isAll = true;
					}

					if (!isAll)
					{

						fAdd = true;
						PostInfo info = new PostInfo();

						info.setHasData(true);
						info.setAllTag(false);
						mInfos.add(info);
						page++;
					}
					else
					{
						PostInfo info = new PostInfo();

						info.setHasData(true);
						info.setAllTag(true);
						mInfos.add(info);
					}

					mAdapter.notifyDataSetChanged();
				}
				else
				{
					// No data: mProgress remains visible with its bar hidden and tisi showing the
					// no-data text, and a toast repeats it; mInfos is left as it was, so rows
					// loaded earlier stay on screen.
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
						.show();
			}

			// A failed or empty next page is asked for again on the user's next scroll.
			fRetry = (result == null || result.size() == 0) && !isAll && mInfos.size() != 0;
			// Runs whatever the outcome, so the pull-refresh header always closes.
			onLoad();
		}
	};

	private void onLoad()
	{

		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		lv_list.setRefreshTime(new CCM_DateTime().Datetime());
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.bn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Real entries use daolan_item_meishi through a ViewHolder, and placeholder rows get a newly
	 * inflated loading or no-more-data layout; getItem and getItemId return nothing useful because
	 * the click handler reads mInfos itself.
	 */
	private class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private DisplayImageOptions options;

		public MyAdapter()
		{

			mInflater = LayoutInflater.from(mContext);
			// The default picture shows while loading, for an empty URI and on failure; images are
			// cached in memory and on disk, subsampled by powers of two and decoded as RGB_565 at
			// two bytes per pixel.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.def_pic_300)
					.showImageForEmptyUri(R.drawable.def_pic_300)
					.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount()
		{
			return mInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Placeholder views are inflated without a tag, so a recycled one fails this check and
			// an item view is inflated in its place.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = mInflater.inflate(R.layout.daolan_item_meishi, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// placeholder rows show either "no more data" or a loading indicator
			if (mInfos.get(position).isHasData())
			{

				if (mInfos.get(position).isAllTag())
					convertView = mInflater.inflate(R.layout.daolan_item_nodata, null);
				else
					convertView = mInflater.inflate(R.layout.daolan_item_progress, null);
			}
			else
			{

				holder.tv_name.setText(mInfos.get(position).getTitle());
				holder.tv_content.setText(mInfos.get(position).getBrief());

				// Reset first, so a recycled view never keeps the previous row's picture when this
				// row has no image URL.
				holder.iv_pic.setImageResource(R.drawable.def_pic_300);

				if (mInfos.get(position).getTitleImage().getUrl() != null)
				{
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(mInfos.get(position).getTitleImage().getUrl(),
									300), holder.iv_pic, options);
				}
			}

			return convertView;
		}

		class ViewHolder
		{

			private ImageView iv_pic;
			private TextView tv_name, tv_content;
		}
	}
}
