/*
 * Lists the viewpoints stored in the local SQLite database with their distance from the user. init
 * starts JingDianData, which reads the rows through getUnit on a background thread, converting
 * each map coordinate with gToB and attaching the first image file name. onPostExecute swaps the
 * result into JingQuDatas and refreshes the adapter. Each row shows name, address, distance and a
 * thumbnail loaded from local storage, and tapping it opens JQDetailActivity for that viewpoint.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述：景点列表界面
 */
public class ZNewJDListActivity extends StyleSlidingBackAnimActivity {
    private Context mContext;
    private TextView tv_list_title;
    private ListView lv_list;
    /**
     * Starts as an empty list so getCount returns 0 until the task replaces it on the UI thread.
     */
    private List<UnitDetailInfo> JingQuDatas;
    private MyAdapter mAdapter;
    private View mProgress;
    private TextView tisi;
    private ProgressBar progressBar;

    @Override
    public int layoutResID() {
        return R.layout.znew_activity_jd_list;
    }

    @Override
    public void findView() {
        tv_list_title = (TextView) findViewById(R.id.tv_list_title);
        lv_list = (ListView) findViewById(R.id.lv_list);
        mProgress = findViewById(R.id.progress);
        tisi = (TextView) findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.ib_list_back).setOnClickListener(this);//按钮返回
    }

    @Override
    public void init() {
        mContext = this;
        tv_list_title.setText(getIntent().getStringExtra("title"));
        JingQuDatas=new ArrayList<UnitDetailInfo>();
        mAdapter=new MyAdapter(mContext);
        lv_list.setAdapter(mAdapter);
        // Started after the adapter is attached, so notifyDataSetChanged in onPostExecute has a
        // list to refresh.
        new JingDianData().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_list_back) {// 按钮返回
            finish();
        }
    }

    /**
     * Reads type "1" viewpoints from the app's private data.db. Each row needs a mapCoordinate
     * with at least two comma-separated numbers, whose second part goes first to gToB; otherwise
     * the loop throws.
     */
    private List<UnitDetailInfo> getUnit() {
        // Runs on the background thread via JingDianData; the same database is opened again for
        // each row's image query.
        SQLiteDatabase db=mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        List<HashMap<String,String>> set = New_DataBaseOperate.SelectList(db,"viewpoints",new String[]{"id","name","coordinates","introduction","mapCoordinate"},"type=?",new String[]{"1"},null);
        List<UnitDetailInfo> JingDianInfos = new ArrayList<UnitDetailInfo>();
        for (int i = 0; i < set.size(); i++) {
            UnitDetailInfo info=new UnitDetailInfo();
            info.setUnit_id(set.get(i).get("id"));
            info.setUnit_name(set.get(i).get("name"));
            String [] strs=set.get(i).get("mapCoordinate").split(",");
            // For a mapCoordinate of "117.0,36.6" this calls gToB(36.6, 117.0), and the converted
            // point is stored.
            LatLng latLng=new BaiDuLatLng().gToB(Double.parseDouble(strs[1]),Double.parseDouble(strs[0]));
            // The coordinates are stored as strings and parsed back with Double.parseDouble in
            // getView.
            info.setLatitude(latLng.latitude+"");
            info.setLongitude(latLng.longitude+"");
            db=mContext.openOrCreateDatabase("data.db", Context.MODE_PRIVATE,null);//地址从数据库提供
            // Selects the file_name column of image rows whose view_point_id matches this
            // viewpoint's id.
            List<String> thumb_urls= New_DataBaseOperate.Select_onecoumn_List(db,"image","file_name","view_point_id=?",new String[]{info.getUnit_id()});
            // Only the first image file name is used as the thumbnail; a spot may have none.
            info.setThumb_url(thumb_urls.isEmpty() ? null : thumb_urls.get(0));
            JingDianInfos.add(info);
        }
        return JingDianInfos;
    }

    private class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        //加载标记图片
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.def_pic_300)
                    .showImageForEmptyUri(R.drawable.def_pic_300)
                    .showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        @Override
        public int getCount() {
            return JingQuDatas.size(); /*数据集合数*/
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
        public View getView(final int index, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row gets its
            // own views and click listener.
            View view = mInflater.inflate(R.layout.daolan_item_list2,null);
            ImageView iv_list_pic=(ImageView)view.findViewById(R.id.iv_list_pic);
            TextView tv_list_name =(TextView)view.findViewById(R.id.tv_list_name);
            TextView tv_list_juli = (TextView)view.findViewById(R.id.tv_list_juli);
            TextView tv_list_dizi = (TextView)view.findViewById(R.id.tv_list_dizi);
            view.findViewById(R.id.ll_list_dianzan).setVisibility(View.GONE);
            tv_list_name.setText(JingQuDatas.get(index).getUnit_name());
            tv_list_dizi.setText(JingQuDatas.get(index).getAddress());
            double mapLat=Double.parseDouble(JingQuDatas.get(index).getLatitude());
            double mapLon=Double.parseDouble(JingQuDatas.get(index).getLongitude());
            double userLat= LocationInfo.getInstance().getLat();
            double userLon=LocationInfo.getInstance().getLng();
            // Distance from the stored converted coordinates to the current location held by
            // LocationInfo, formatted as text by gps2String.
            tv_list_juli.setText(new LatLngToM().gps2String(mapLat, mapLon, userLat, userLon));
            if(JingQuDatas.get(index).getThumb_url()!=null) {
                // The trimmed file name is appended to the image folder for the current DS and
                // wrapped as a file URI for ImageLoader, so no download occurs; "a.jpg " becomes
                // that folder followed by "a.jpg".
                String path = Values.SDCARD_FILE(".JqData/"+Values.DS+"/image") + JingQuDatas.get(index).getThumb_url().trim();
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), iv_list_pic, options);
            }else{
                // A viewpoint without an image shows the same placeholder that options uses for
                // loading and failure.
                iv_list_pic.setImageResource(R.drawable.def_pic_300);
            }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,JQDetailActivity.class);
                        // enterType 2 together with the viewpoint id, its list index, its name and
                        // the app id tell JQDetailActivity which viewpoint to open.
                        intent.putExtra("enterType",2);
                        intent.putExtra("tagId",JingQuDatas.get(index).getUnit_id());
                        intent.putExtra("number",index);
                        intent.putExtra("JQname",JingQuDatas.get(index).getUnit_name());
                        intent.putExtra("appId", Values.DS_ID);
                        mContext.startActivity(intent);
                        overridePendingTransition(R.anim.activity_enter_right,R.anim.activity_yuandian);
                    }
                });
            return view;
        }
    }

    private class JingDianData extends AsyncTask<Void,Void,List<UnitDetailInfo>> {
        @Override
        protected List<UnitDetailInfo> doInBackground(Void... params) {
            return getUnit();
        }

        @Override
        protected void onPostExecute(List<UnitDetailInfo> unitDetailInfos) {
            super.onPostExecute(unitDetailInfos);
            // Null or empty results hide only the spinner and keep the progress view visible with
            // the no-data text, so the empty list is never shown.
            if(unitDetailInfos!=null&&unitDetailInfos.size()>0){
                mProgress.setVisibility(View.GONE);
                JingQuDatas = unitDetailInfos;
                mAdapter.notifyDataSetChanged();
            }else{
                progressBar.setVisibility(View.GONE);//圆形设置为不可见
                tisi.setText(R.string.str_noData);
                Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
