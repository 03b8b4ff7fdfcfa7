/*
 * Shows picture lists for one item, named by the "id" and "type" intent extras, in a ViewPager
 * with tab labels above it. init builds the pager at once unless type is "4". In that case it
 * first asks PicMeiJingAPI for pictures, and only after the answer arrives does it call initVP,
 * with hasMeijing true when any pictures came back. hasMeijing decides the page count (three or
 * two), which fragment sits at each position and how viewPagerTitle styles the tabs, so it must be
 * settled before the adapter exists. Tab clicks move the pager, page changes restyle the tabs, and
 * a photo result of code 1 reloads the lists.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralaro.apis.PicDownloadAPI;
import com.dralaro.apis.PicMeiJingAPI;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.fragments.ShijingPicFragment_new;
import com.dralaro.fragments.WoDePicFragment_new;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.AssetsPicInfo;

import java.util.List;

public class PicShiJingActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener {

    private TextView tv_quanbu;
    private TextView tv_meijing;
    private TextView tv_wode;
    private ViewPager vp_pic;

    private Context context;

    private ImagePagerAdapter adapter;

    /**
     * 全部
     */
    ShijingPicFragment_new listFragment;

    /**
     * 我的
     */
    WoDePicFragment_new woDePicFragment;

    /**
     * 美景
     */
    ShijingPicFragment_new meiJingPicFragment;


    private String type;
    private String id;

    private TextView v_line1;
    private TextView v_line2;
    private TextView v_line3;

    /**
     * False until the type "4" lookup finds at least one picture. initVP, the adapter,
     * viewPagerTitle and onActivityResult all read it, and it is only ever set before initVP runs.
     */
    private boolean hasMeijing;


    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_pic_shijing;
    }

    @Override
    public void findView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ImageButton ib_zhaoxiang = (ImageButton) findViewById(R.id.ib_zhaoxiang);

        tv_quanbu = (TextView) findViewById(R.id.tv_quanbu);
        tv_meijing = (TextView) findViewById(R.id.tv_meijing);
        tv_wode = (TextView) findViewById(R.id.tv_wode);

        v_line1 = (TextView) findViewById(R.id.v_line);
        v_line2 = (TextView) findViewById(R.id.v_line2);
        v_line3 = (TextView) findViewById(R.id.v_line3);

        vp_pic = (ViewPager) findViewById(R.id.vp_pic);

        ib_back.setOnClickListener(this);
        ib_zhaoxiang.setOnClickListener(this);
        tv_quanbu.setOnClickListener(this);
        tv_meijing.setOnClickListener(this);
        tv_wode.setOnClickListener(this);

    }

    @Override
    public void init() {
        context = this;
        // Both extras are passed on to the list fragments and to PhotoDialogActivity.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        // Only type "4" can have the 美景 page; every other type skips the lookup and always gets
        // two pages.
        if(type.equals("4")){
            new PicMeiJingAPI(id,1,1, new PicDownloadAPI.PicDownLoadIF() {
                @Override
                public void getInfo(int total, List<AssetsPicInfo> result) {
                    // A null or empty result leaves hasMeijing false, and initVP still runs, so
                    // the pager is built on every answer the callback receives.
                    if(result != null && result.size() > 0){
                        hasMeijing = true;
                        tv_meijing.setVisibility(View.VISIBLE);
                    }

                    initVP();
                }
            }).execute();
        }else{
            initVP();
        }


    }

    /**
     * Needs hasMeijing already settled: the adapter constructor decides here whether
     * meiJingPicFragment is created, and getCount reads the same flag.
     */
    private void initVP(){
        if(hasMeijing){
            // With three pages, ViewPager's default limit of one neighbour would let the page two
            // steps away be torn down; a limit of 3 keeps all three alive. With two pages the
            // default already covers both.
            vp_pic.setOffscreenPageLimit(3);
        }
        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        vp_pic.setAdapter(adapter);
        vp_pic.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Position meaning depends on hasMeijing: with three pages 1 is 美景 and 2 is 我的, with two pages
     * 1 is 我的. The selected tab gets the titleBg colour and its underline, the others get
     * huise_hint and hidden lines.
     */
    private void viewPagerTitle(int currentItem) {

        if(hasMeijing){
            switch (currentItem) {
                case 0: // 全部
                    v_line1.setVisibility(View.VISIBLE);
                    v_line2.setVisibility(View.INVISIBLE);
                    v_line3.setVisibility(View.INVISIBLE);


                    tv_quanbu.setTextColor(getResources().getColor(R.color.titleBg));
                    tv_meijing.setTextColor(getResources().getColor(R.color.huise_hint));
                    tv_wode.setTextColor(getResources().getColor(R.color.huise_hint));
                    break;
                case 1: // 美景
                    v_line1.setVisibility(View.INVISIBLE);
                    v_line2.setVisibility(View.VISIBLE);
                    v_line3.setVisibility(View.INVISIBLE);

                    tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                    tv_meijing.setTextColor(getResources().getColor(R.color.titleBg));
                    tv_wode.setTextColor(getResources().getColor(R.color.huise_hint));

                    break;
                case 2: // 我的
                    v_line1.setVisibility(View.INVISIBLE);
                    v_line2.setVisibility(View.INVISIBLE);
                    v_line3.setVisibility(View.VISIBLE);

                    tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                    tv_meijing.setTextColor(getResources().getColor(R.color.huise_hint));
                    tv_wode.setTextColor(getResources().getColor(R.color.titleBg));
                    // 我的 reloads its data on every visit, not just the first.
                    woDePicFragment.setData();

                    break;

            }
        }else{
            // In the two-page layout v_line2 and tv_meijing are left untouched.
            switch (currentItem) {
                case 0: // 全部
                    v_line1.setVisibility(View.VISIBLE);
                    v_line3.setVisibility(View.INVISIBLE);

                    tv_quanbu.setTextColor(getResources().getColor(R.color.titleBg));
                    tv_wode.setTextColor(getResources().getColor(R.color.huise_hint));
                    break;
                case 1: // 我的
                    v_line1.setVisibility(View.INVISIBLE);
                    v_line3.setVisibility(View.VISIBLE);

                    tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                    tv_wode.setTextColor(getResources().getColor(R.color.titleBg));
                    // Same reload on each visit as in the three-page case.
                    woDePicFragment.setData();

                    break;

            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_zhaoxiang:
                Intent intent = new Intent(context, PhotoDialogActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", id);
                // Request code 1; onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_quanbu:
                vp_pic.setCurrentItem(0);
                break;
            case R.id.tv_meijing:
                // Position 1 is 美景 only when hasMeijing is true; in the two-page pager it is 我的.
                vp_pic.setCurrentItem(1);
                break;
            case R.id.tv_wode:
                vp_pic.setCurrentItem(2);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 refreshes every list the adapter created. Before the adapter exists there
        // is nothing to refresh: its lists load fresh when it is built. meiJingPicFragment exists
        // only when hasMeijing is true, hence the guard.
        if (resultCode == 1 && adapter != null) {
            listFragment.refreshList();
            woDePicFragment.setData();
            if(hasMeijing){
                meiJingPicFragment.refreshList();
            }

        }
    }

    /**
     * Creates the fragments once, in its constructor, and stores them in the activity fields.
     * getItem hands back those same instances, which lets onActivityResult and viewPagerTitle call
     * them directly.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
            // The first constructor argument is 0 for this list and 1 for meiJingPicFragment; id
            // and type are the same for both.
            listFragment = new ShijingPicFragment_new(0,id,type);
            woDePicFragment = new WoDePicFragment_new();
            if(hasMeijing){
                meiJingPicFragment = new ShijingPicFragment_new(1,id, type);
            }
        }

        @Override
        public int getCount() {
            return hasMeijing?3:2;
        }

        @Override
        public Fragment getItem(int position) {
            if(hasMeijing){
                switch (position) {
                    case 0:
                        return listFragment;
                    case 1:
                        return meiJingPicFragment;
                    case 2:
                        return woDePicFragment;
                }
            }else{
                switch (position) {
                    case 0:
                        return listFragment;
                    case 1:
                        return woDePicFragment;
                }
            }
            // Reached only for a position outside getCount.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles; the TextView tabs in the layout label the pages.
            return null;
        }
    }

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            viewPagerTitle(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
