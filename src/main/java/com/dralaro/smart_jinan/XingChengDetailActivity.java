/*
 * Shows one travel guide as a list: a header row, then one row per route holding that route's
 * units. The guide comes from the intent's "type": 1 runs a search with duration, start and end
 * times and the current location, 2 fetches a guide by id, and 3 takes a serialized GuideInfo
 * directly. Both background tasks parse the JSON reply, store the first guide in the shared info
 * field and refresh the adapter, which reads info for its row count and contents. Clicks open the
 * map with every unit, share a text summary, or serialize info to a file named after its title.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.util.UMengShareUtil;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.RouteInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.dralaro.view.GuanliTiTuView;
import com.dralaro.view.XingChengItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述：行程详细界面
 */
public class XingChengDetailActivity extends StyleSlidingBackAnimActivity {
    private Context mContext;
    private LinearLayout ll_queding, ll_fenxiang;
    private MyAdapter mAdapter;
    private ListView lv_gl;
    private ImageView iv_title_bg;
    private ImageButton ib_back, ib_ditu;
    private LoadingProgressDialog lpd;
    /**
     * True once background A has been applied after scrolling past the header row; false again
     * after B is restored at the top, so each switch runs once per crossing.
     */
    private boolean bgTag = false;
    private int type;
    private GuideInfo info;
    /**
     * tt, st and et are sent unchanged as the tt, st and et query parameters of the search
     * request.
     */
    private int tt;// 时长
    private String st;// 开始时间
    private String et;// 结束时间
    private View mProgress;
    private TextView tisi;
    private ProgressBar progressBar;
    /**
     * Only read by DetailTask, which appends it to the request path.
     */
    private String id;
    private UMengShareUtil uMengShareUtil;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_xc_guanli;
    }

    @Override
    public void findView() {
        lv_gl = (ListView) findViewById(R.id.lv_gl);
        iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_ditu = (ImageButton) findViewById(R.id.ib_ditu);
        ll_queding = (LinearLayout) findViewById(R.id.ll_queding);
        ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
        mProgress = findViewById(R.id.progress);
        tisi = (TextView) findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ib_back.setOnClickListener(this);
        ib_ditu.setOnClickListener(this);
        ll_fenxiang.setOnClickListener(this);
        ll_queding.setOnClickListener(this);
    }

    @Override
    public void init() {
        mContext = this;
        lpd = new LoadingProgressDialog();
        uMengShareUtil = new UMengShareUtil(mContext);
        // Starts as an empty GuideInfo, so the adapter and click handlers can call getRoutes
        // before any data arrives; getCount treats null routes as zero rows.
        info = new GuideInfo();
        mAdapter = new MyAdapter(mContext);
        lv_gl.setAdapter(mAdapter);
        lv_gl.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // bgTag records which title background is applied, so changeBg_A/changeBg_B run
                // only when the header row scrolls off or back, not on every scroll event. Row 0
                // is the header; a first visible row past it switches to A, and returning to 0
                // switches to B.
                if (bgTag) {
                    if (firstVisibleItem == 0) {
                        bgTag = false;
                        Mlog.d("1");
                        new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
                    }
                } else {
                    if (firstVisibleItem >= 1) {
                        bgTag = true;
                        Mlog.d("2");
                        new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
                    }
                }
            }
        });
        // type picks the data source; cases 1 and 2 keep the progress view until their task
        // finishes, case 3 hides it at once.
        Intent data = getIntent();
        type = data.getIntExtra("type", 0);
        switch (type) {
            case 1:// 查询
                tt = data.getIntExtra("tt", 0);
                st = data.getStringExtra("st");
                et = data.getStringExtra("et");
                new ChaXunTask().execute();
                break;
            case 2:// id
                id = data.getStringExtra("id");
                new DetailTask().execute();
                break;
            case 3:// 默认
                // No request is made here, so the progress view is hidden directly instead of in
                // onPostExecute.
                info = (GuideInfo) data.getSerializableExtra("data");
                mProgress.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_back) {// 返回
            finish();
            // Called after finish so the exit uses these animations instead of the default
            // transition.
            overridePendingTransition(R.anim.activity_yuandian, R.anim.activity_exit_right);
        } else if (viewId == R.id.ib_ditu && info.getRoutes() != null) {// 地图
            // Units from every route are put in one list, in route order, for the map screen. The
            // ArrayList is passed as the Serializable extra. Before the routes load it does nothing.
            List<UnitDetailInfo> unitDetailInfos = new ArrayList<UnitDetailInfo>();
            List<RouteInfo> routeInfos = info.getRoutes();
            for (int i = 0; i < routeInfos.size(); i++) {
                RouteInfo routeInfo = routeInfos.get(i);
                unitDetailInfos.addAll(routeInfo.getUnits());
            }
            Intent intent = new Intent(mContext, MapXCActivity.class);
            intent.putExtra("title", "行程");
            intent.putExtra("info", (Serializable) unitDetailInfos);
            startActivity(intent);
        } else if (viewId == R.id.ll_fenxiang && info.getRoutes() != null) {// 分享
            // The guide's title and its routes' titles, with the first unit's picture.
            String content = info.getTitle() + ":";
            // For a guide titled "A" with routes "D1" and "D2", content becomes "A: D1 D2".
            for (RouteInfo routeInfo : info.getRoutes()) {
                content += " " + routeInfo.getTitle();
            }
            uMengShareUtil.setShareContent(content + "...http://www.guide-site.example/?cat=25",
                    info.getRoutes().get(0).getUnits().get(0).getThumb_url(),
                    "http://www.guide-site.example/?cat=25");
            uMengShareUtil.openShare(this);
        } else if (viewId == R.id.ll_queding) {// 保存行程
            // The dialog is shown and cancelled on the UI thread around a synchronous write, so
            // the save blocks that thread until queDing returns.
            lpd.create(mContext, 0);
            lpd.setMessage("数据保存中，请稍候。");
            lpd.show();
            if (queDing()){
                Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
            }
            lpd.cancel();
        }
    }

    /**
     * Writes info with Java serialization to the data folder joined directly to the guide title;
     * returns false when the resolved path falls outside that folder or when any IO error occurs.
     */
    private boolean queDing() {
        String base = Values.SDCARD_FILE(".data");
        File file = new File(base+info.getTitle());
        try {
            // A title containing ".." or separators could resolve elsewhere, so the canonical
            // check runs before any stream is opened.
            if (!isInsideFolder(new File(base), file)) {
                return false;
            }
            ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(file));
            try {
                oout.writeObject(info);
            } finally {
                // Closed in finally so the file handle is released even when writeObject throws;
                // the exception still reaches the catch blocks and yields false.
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
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling with a longer name from matching: for folder "/x/.data", a file "/x/.dataX"
     * is tested against "/x/.data/" and returns false.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Row 0 is the guide header and rows 1..n are the n routes, so positions are shifted by one
     * when indexing routes.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Three routes give four rows; with null routes the list is empty, header included.
            return info.getRoutes() == null ? 0 : info.getRoutes().size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View v = null;
            ViewHolder viewHolder;
            // Only a recycled view carrying a ViewHolder tag is reused; any other view is replaced
            // by a freshly inflated route row.
            if (convertView != null && convertView.getTag() != null) {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.daolan_item_gl_tian, null);
                v = convertView;
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.ll_view = (LinearLayout) convertView.findViewById(R.id.ll_view);
                convertView.setTag(viewHolder);
            }
            if (0 == position) {
                // 第一项为行程题图
                v = new GuanliTiTuView(context, new GuanliTiTuView.GuanLiTiTuOnclick() {

                }).getView(mInflater, info);
            } else {
                // Subtracting one skips the header: position 1 shows route 0.
                int routeIndex = position - 1;
                RouteInfo routeInfo = info.getRoutes().get(routeIndex);
                viewHolder.tv_title.setText(routeInfo.getTitle());
                // A recycled row still holds the unit views of the route it showed before, so they
                // are cleared before this route's units are added.
                viewHolder.ll_view.removeAllViews();
                for (int j = 0; j < routeInfo.getUnits().size(); j++) {
                    boolean isFirst = false;
                    // Only the first unit of each route gets isFirst set for XingChengItemView.
                    if (j == 0) {
                        isFirst = true;
                    }
                    View view = new XingChengItemView(mContext, j, routeInfo, isFirst).getView();
                    viewHolder.ll_view.addView(view);
                }
            }
            return v;
        }

        class ViewHolder {
            ImageView iv_icon;
            TextView tv_title;
            LinearLayout ll_view;
        }
    }

    /**
     * Fetches a single guide by id on a background thread and delivers the parsed guide list, or
     * null, to the UI thread.
     */
    private class DetailTask extends AsyncTask<Void, Void, List<GuideInfo>> {
        private int total;

        @Override
        protected List<GuideInfo> doInBackground(Void... params) {
            String Url = "https://api.travel.example:40405/1/tour/guide/" + id;
            Url += "?source=" + Values.APPKEY;
            Url += "&ds=" + Values.DS;
            Mlog.d("行程详情 = " + Url);
            String result = new Cai_HttpClient().getResult_get(Url, null, Values.USER_AGENT);
            Mlog.d("行程详情" + "result = " + result);
            try {
                JSONObject object = new JSONObject(result);
                // A missing or nonzero "result" code, or any parse or network exception, ends in
                // null; code 0 means "guides" holds a JSON array that Gson maps to GuideInfo
                // objects.
                if (!object.isNull("result")) {
                    int code = object.getInt("result");
                    if (code == 0) {
                        total = object.getInt("total");
                        // Date fields in the reply are expected as "yyyy-MM-dd HH:mm"; any other
                        // format makes Gson throw, which is caught and yields null.
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        return mGson.fromJson(object.getString("guides"), new TypeToken<List<GuideInfo>>() {
                        }.getType());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<GuideInfo> result) {
            super.onPostExecute(result);
            /** 行程详情 */
            if (result != null) {
                mProgress.setVisibility(View.GONE);
                if (result.size() != 0) {
                    info = result.get(0);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                tisi.setText(R.string.str_noData);
                Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same parsing and result handling as DetailTask; only the request differs, carrying the
     * search times and the current coordinates.
     */
    private class ChaXunTask extends AsyncTask<Void, Void, List<GuideInfo>> {
        private int total;

        @Override
        protected List<GuideInfo> doInBackground(Void... params) {
            String Url = "https://api.travel.example:40405/1/tour/guide/search";
            Url += "?source=" + Values.APPKEY;
            Url += "&ds=" + Values.DS;
            Url += "&tt=" + tt;
            Url += "&st=" + st;
            Url += "&et=" + et;
            Url += "&lat=" + LocationInfo.getInstance().getLat();
            Url += "&lng=" + LocationInfo.getInstance().getLng();
            // Only spaces are encoded, because st and et may hold a time of day after a space: "a
            // b" becomes "a%20b", and other characters pass through unchanged.
            Url = Url.replace(" ", "%20");
            Mlog.d("查询行程 = " + Url);
            String result = new Cai_HttpClient().getResult_get(Url, null, Values.USER_AGENT);
            Mlog.d("查询行程" + "result = " + result);
            try {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("result")) {
                    int code = object.getInt("result");
                    if (code == 0) {
                        total = object.getInt("total");
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        return mGson.fromJson(object.getString("guides"), new TypeToken<List<GuideInfo>>() {
                        }.getType());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<GuideInfo> result) {
            super.onPostExecute(result);
            /** 行程详情 */
            if (result != null) {
                mProgress.setVisibility(View.GONE);
                if (result.size() != 0) {
                    info = result.get(0);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                tisi.setText(R.string.str_noData);
                Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
