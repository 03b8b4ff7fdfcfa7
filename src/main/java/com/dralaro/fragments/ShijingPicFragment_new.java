/*
 * Shows a paged two-column staggered grid of pictures loaded from one of two APIs, picked by
 * `type`, with pull-to-refresh and load-more when scrolling stops at the last item. The scroll
 * listener, the refresh listener and the API callbacks all share `page`, `isAll`, `mRefreshFlag`
 * and `mInfos`. A refresh resets `page` to 1 and sets the flag, so the next non-empty result
 * replaces the list; a load-more leaves the flag false, so the result is appended. The adapter
 * reads `mInfos` directly, and tapping an item opens PicDetail2Activity with the position and the
 * whole list. `isLogin` runs before the first request so the cached token can be sent.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.PicDownloadAPI;
import com.dralaro.apis.PicMeiJingAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_jinan.PicDetail2Activity;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.view.masonry.SpacesItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShijingPicFragment_new extends Fragment {

    private SwipeRefreshLayout mSwipeRefreshWidget;// 下拉刷新样式
    private RecyclerView recyclerView;      //布局
    private ImageAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Largest adapter position visible in either column. onScrolled keeps it current, and
     * onScrollStateChanged compares it with the item count to detect the end of the list.
     */
    private int lastVisibleItem;
    /**
     * Set once the loaded count equals the server total or an empty page arrives. While true,
     * scrolling to the end requests nothing more, until a refresh resets it to false.
     */
    private boolean isAll;
    /**
     * Next page number to request. It goes up only after a non-empty page that still leaves the
     * list short of the total.
     */
    private int page = 1;
    /**
     * Page size sent with every request of either type.
     */
    private int count = 10;
    private List<AssetsPicInfo> mInfos;
    /**
     * Cleared by the first callback that receives a non-empty page.
     */
    private boolean mRefreshFlag;          // 下拉刷新时替换列表数据
    private String unitId, attachType;
    /**
     * Selects the branch in getData: 0 or 1. Any other value makes getData request nothing.
     */
    private int type;
    /**
     * Filled lazily from the cache by isLogin. Only type 0 requests send its token, and the token
     * is null when no user is cached.
     */
    private UserInfo userInfo;
    /**
     * Hidden as soon as a non-empty page arrives. progressBar and tisi are used to show the
     * no-data message instead.
     */
    private View mProgress;
    private TextView tisi;
    private ProgressBar progressBar;
    /**
     * The arguments are kept in fields rather than a Bundle, and every getData call reads them.
     */
    public ShijingPicFragment_new(int type, String unitId, String attachType) {
        this.unitId = unitId;
        this.attachType = attachType;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.daolan_fragment_pic_shijing_new, container, false);
        mProgress = rootView.findViewById(R.id.progress);
        tisi =(TextView) rootView.findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        // The 24dp end offset is converted to pixels for this screen, e.g. 72px at a density of 3.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Two spans. onScrolled reads exactly indexes 0 and 1 of the last-visible array, which
        // matches this span count.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(5);
        recyclerView.addItemDecoration(itemDecoration);
        // A fresh list and page 1 each time the view is created, so a recreated view starts
        // loading from the beginning.
        mInfos = new ArrayList<>();
        page = 1;
        isAll = false;
        // The click passes the position together with the current list, so the detail screen can
        // open at that picture; request code 1 is used.
        adapter = new ImageAdapter(new RecycleItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent =new Intent(getActivity(),PicDetail2Activity.class);
                intent.putExtra("index", position);
                intent.putExtra("infos",  (Serializable)mInfos);
                startActivityForResult(intent,1);
            }
        });
        recyclerView.setAdapter(adapter);

        // 下拉刷新
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is turned off at once; each API callback also turns it off when it
                // finishes.
                mSwipeRefreshWidget.setRefreshing(false);
                // Makes the next non-empty page replace mInfos instead of being appended.
                mRefreshFlag = true;
                page = 1;
                isAll = false;
                getData(type);
            }
        });
        // 上拉加载
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: 10 items are loaded at positions 0–9. If the scroll stops with
                // lastVisibleItem 9, then 9+1 == 10 and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !isAll
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // False, so the incoming page is appended to the list.
                    mRefreshFlag = false;
                    getData(type);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing null lets the layout manager allocate the array, one entry per span. The
                // columns end at different positions, so the larger of the two is taken.
                int[] lastPositions = layoutManager.findLastVisibleItemPositions(null);
                lastVisibleItem = Math.max(lastPositions[0], lastPositions[1]);
            }
        });

        // Must come before getData so the first type-0 request carries the token.
        isLogin();
        getData(type);
        return rootView;
    }

    /**
     * Public entry point that does the same reset and reload as a pull-to-refresh, without
     * touching the indicator.
     */
    public void refreshList() {
        mRefreshFlag = true;
        page = 1;
        isAll = false;
        getData(type);
    }

    // 加载列表数据
    private void getData(int type) {
        // Both branches handle results the same way. They differ only in the API class, and only
        // type 0 sends the token.
        switch (type) {
            case 0:
                PicDownloadAPI.PicDownLoadIF listIF = new PicDownloadAPI.PicDownLoadIF() {
                    @Override
                    public void getInfo(int total, List<AssetsPicInfo> result) {
                        // A null result shows the no-data text and leaves page and isAll
                        // unchanged, so the next scroll to the end asks for the same page again.
                        if (result != null) {

                        if(result.size()!=0){
                            mProgress.setVisibility(View.GONE);
                            if (mRefreshFlag) {
                                mRefreshFlag = false;
                                // On refresh, the returned list object itself becomes mInfos.
                                mInfos = result;
                            } else {
                                mInfos.addAll(result);
                            }
                            // Example: total 23 and count 10. After pages 1 and 2 the size is 20,
                            // so page becomes 3; after page 3 the size is 23, so isAll is set.
                            if (total == mInfos.size()) {
                                isAll = true;
                            } else {
                                page++;
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            isAll = true;
                            progressBar.setVisibility(View.GONE);
                            tisi.setText(R.string.str_noData);
                            Toast.makeText(getActivity(), R.string.str_noData, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            tisi.setText(R.string.str_noData);
                            Toast.makeText(getActivity(), R.string.str_noData, Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every outcome, so the refresh indicator never stays on after a
                        // reply.
                        mSwipeRefreshWidget.setRefreshing(false);
                    }
                };
                // Null when isLogin found no cached user.
                String token = (userInfo == null) ? null : userInfo.getToken();
                new PicDownloadAPI(token, unitId, attachType, count, page, listIF)
                        .execute();
                break;
            case 1:

                // Same handling as the type-0 callback, applied to PicMeiJingAPI results.
                PicDownloadAPI.PicDownLoadIF meiJingIF = new PicDownloadAPI.PicDownLoadIF() {
                    @Override
                    public void getInfo(int total, List<AssetsPicInfo> result) {
                        if (result != null) {

                            if(result.size()!=0){
                                mProgress.setVisibility(View.GONE);
                            if (mRefreshFlag) {
                                mRefreshFlag = false;
                                mInfos = result;
                            } else {
                                mInfos.addAll(result);
                            }
                            if (total == mInfos.size()) {
                                isAll = true;
                            } else {
                                page++;
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                                isAll = true;
                                progressBar.setVisibility(View.GONE);
                                tisi.setText(R.string.str_noData);
                                Toast.makeText(getActivity(), R.string.str_noData, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            tisi.setText(R.string.str_noData);
                            Toast.makeText(getActivity(), R.string.str_noData, Toast.LENGTH_SHORT).show();
                        }
                        mSwipeRefreshWidget.setRefreshing(false);
                    }
                };
                // This API receives no token.
                new PicMeiJingAPI(unitId, count, page, meiJingIF).execute();
                break;

        }
    }

    /************************* item点击回调****************************/
    interface RecycleItemClickListener {
        void onItemClick(View view, int position);
    }

    /*************************** ImageAdapter ****************************/

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MasonryView> {

        private DisplayImageOptions options;
        private RecycleItemClickListener itemClickListener;

        public ImageAdapter(RecycleItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            // Black is shown while loading and for an empty URI. RGB_565 uses 2 bytes per pixel
            // instead of 4 for ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.heise) // 在ImageView加载过程中显示图片
                    .showImageForEmptyUri(R.color.heise) // image连接地址为空时
                    .showImageOnFail(R.drawable.no_photo) // image加载失败
                    .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                    .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        }

        // make view
        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.daolan_item_grid_image_new, parent, false);
            return new MasonryView(view);
        }

        // set data
        @Override
        public void onBindViewHolder(final MasonryView holder, int position) {
            holder.name.setText(Cai_Null.setText(mInfos.get(position).getTitle()));
            // Characters 5 through 15 of createdAt; the string must be at least 16 characters
            // long, or subSequence throws.
            holder.date.setText(mInfos.get(position).getCreatedAt().subSequence(5, 16));
            holder.zan.setText(mInfos.get(position).getSaygood());
            // Every listener body is empty, so loading only shows the placeholders set in options.
            ImageLoader.getInstance().displayImage(mInfos.get(position).getUrl(),
                    holder.imageView, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri,
                                                     View view, int current, int total) {
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // There are no header or footer rows, so the last position equals mInfos.size() - 1,
            // which the load-more check relies on.
            return mInfos.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imageView;
            private TextView name, date, zan;

            public MasonryView(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                date = (TextView) itemView.findViewById(R.id.tv_date);
                zan = (TextView) itemView.findViewById(R.id.tv_zan);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The layout position is used as the index into mInfos in the fragment's click
                // handler.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /*************************** ImageAdapter_end ****************************/

    private boolean isLogin() {
        if (userInfo == null) {
            ACache aCache = ACache.get(getContext(), "user");
            Object obj = aCache.getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
