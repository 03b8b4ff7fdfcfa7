/*
 * Lists pictures saved on the device in a two-column staggered grid. setData starts a background
 * task that reads every file in pic/.wode as a serialized AssetsPicInfo. The resulting list is
 * stored in `infos` on the UI thread, and the adapter is created on the first load or notified on
 * later loads. setData must follow onCreateView, because the result is attached to `recyclerView`.
 * Tapping an item opens PicDetailActivity with the position and the list.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.Cai_ValuesObjectInputStream;
import com.dralaro.smart_jinan.PicDetailActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.Values;
import com.dralaro.view.masonry.SpacesItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WoDePicFragment_new extends Fragment {

    private RecyclerView recyclerView;      //布局
    private ImageAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Null until the first load finishes. The adapter is created only after this is set, and it
     * reads the field directly.
     */
    private List<AssetsPicInfo> infos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.daolan_fragment_pic_wode_new, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(5);
        recyclerView.addItemDecoration(itemDecoration);
        return rootView;
    }


    /**
     * Each call rereads the whole directory.
     */
    public void setData() {
        new InitData().execute();
    }

    private class InitData extends AsyncTask<Void, Void, List<AssetsPicInfo>> {
        @Override
        protected List<AssetsPicInfo> doInBackground(Void... params) {
            List<AssetsPicInfo> list = new ArrayList<AssetsPicInfo>();

            File f = new File(Values.SDCARD_FILE("pic/.wode"));

            //首先应该读取.wode目录 就是自己收藏图片的文件夹目录
            String[] fileNames = f.list();
            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; i++) {
                    // Both streams are closed automatically. Any failure, including a wrong object
                    // type on the cast, is logged and that file is skipped.
                    try (FileInputStream fis = new FileInputStream(Values.SDCARD_FILE("pic/.wode") + fileNames[i]);
                         Cai_ValuesObjectInputStream ois = new Cai_ValuesObjectInputStream(fis)) {
                        AssetsPicInfo entity = (AssetsPicInfo) ois.readObject();
                        // Inserting at 0 reverses the listing order, e.g. [a, b, c] becomes [c, b,
                        // a].
                        list.add(0, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<AssetsPicInfo> result) {
            super.onPostExecute(result);
            infos = result;
            // The first completed load creates and attaches the adapter; later loads only notify
            // it, since it already reads the new infos.
            if (adapter == null) {
                adapter = new ImageAdapter(new RecycleItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), PicDetailActivity.class);
                        intent.putExtra("index", position);
                        intent.putExtra("infos", (Serializable) infos);

                        // Started without a result, unlike the picture list that uses request code
                        // 1.
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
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
            holder.name.setText(Cai_Null.setText(infos.get(position).getTitle()));
            // createdAt must be at least 16 characters long for subSequence(5, 16) to succeed.
            holder.date.setText(infos.get(position).getCreatedAt().subSequence(5, 16));
            //.  fileExt  它来保存本地路径
            if(infos.get(position).getFileExt()!=null){
                String imgPath = infos.get(position).getFileExt();

                final String uri = ImageDownloader.Scheme.FILE.wrap(imgPath);
                ImageLoader.getInstance().displayImage(uri, holder.imageView, options);
            }else{
                holder.imageView.setImageResource(R.drawable.no_photo);
            }

        }

        @Override
        public int getItemCount() {
            return infos.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imageView;
            private TextView name, date;

            public MasonryView(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                date = (TextView) itemView.findViewById(R.id.tv_date);
                // The ll_zan container is hidden, because this adapter fills no zan text.
                itemView.findViewById(R.id.ll_zan).setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /*************************** ImageAdapter_end ****************************/
}
