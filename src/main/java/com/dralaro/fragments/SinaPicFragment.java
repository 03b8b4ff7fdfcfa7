/*
 * Builds one page of picture tiles from local file paths, each with enlarge and delete buttons,
 * plus an add tile when the page has fewer than four children. The views are built once in
 * onCreate and returned unchanged by onCreateView. Clicks report a global index to the
 * SinaFenXiangIF handler passed in, so the caller owns the list and acts on it.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_jinan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

@SuppressLint("ValidFragment")
public class SinaPicFragment extends Fragment {

    private List<String> picInfos;
    private LinearLayout mView;
    private DisplayImageOptions options;
    private SinaFenXiangIF sinaFenXiangIF;

    private LayoutInflater inflater;
    /**
     * Zero-based page number; multiplying it by 4 turns a position on this page into a global
     * index.
     */
    private int pageNum = 0;

    public SinaPicFragment(int pageNum, List<String> data, SinaFenXiangIF sinaFenXiangIF) {
        this.pageNum = pageNum;
        this.picInfos = data;
        this.sinaFenXiangIF = sinaFenXiangIF;
        // There is no disk cache, since the images already come from local files. IN_SAMPLE_INT
        // downsamples by an integer factor to save memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.no_photo) // image加载失败
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .cacheOnDisk(false) // 不在磁盘中缓存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    private void findView() {
        inflater = getActivity().getLayoutInflater();
        mView = (LinearLayout) inflater.inflate(R.layout.daolan_viewpage_sina, null);
        for (int i = 0; i < picInfos.size(); i++) {
            Mlog.d(" pageNum =  " + pageNum + " >> i = " + i);
            // Example: pageNum 2 and i 1 give index 9.
            mView.addView(itemView(picInfos.get(i), (pageNum * 4) + i));
        }

        // Example: 3 pictures give 3 children, so the add tile is appended; 4 pictures give none;
        // 0 pictures give only the add tile.
        if (mView.getChildCount() != 4) {
            mView.addView(addView());
        }
    }

    private View itemView(String picUrl, final int index) {
        View picView = inflater.inflate(R.layout.daolan_viewpage_sina_item, null);
        ImageView iv_pic = (ImageView) picView.findViewById(R.id.iv_pic);
        ImageView iv_del = (ImageView) picView.findViewById(R.id.iv_del);
        // The path is wrapped with the file scheme so the loader reads it from the file system.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picUrl), iv_pic, options);
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaFenXiangIF.bigPic(index);
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaFenXiangIF.delPic(index);
            }
        });
        return picView;
    }

    private View addView() {
        View addView = inflater.inflate(R.layout.daolan_viewpage_sina_add, null);
        ImageView sina_add = (ImageView) addView.findViewById(R.id.sina_add);
        sina_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaFenXiangIF.addPic();
            }
        });
        return addView;
    }


    public interface SinaFenXiangIF {
        void delPic(int index);

        void addPic();

        void bigPic(int index);
    }
}
