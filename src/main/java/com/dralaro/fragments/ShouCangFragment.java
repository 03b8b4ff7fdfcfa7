/*
 * Shows a fixed layout: onCreate inflates it once with the activity's inflater and no parent, and
 * onCreateView only returns that stored view.
 */
package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_jinan.R;

public class ShouCangFragment extends Fragment {

    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mlog.d("shoucang");
        findView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return mView;
    }

    /**
     * getActivity() must be non-null here, so this runs only while attached.
     */
    private void findView() {
        mView = getActivity().getLayoutInflater().inflate(R.layout.daolan_fragment_shoucang, null);
    }
}
