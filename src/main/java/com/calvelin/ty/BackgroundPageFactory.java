/*
 * Builds pager pages whose background is a drawable id passed in through the fragment arguments:
 * newInstance stores the id under "drawableRes" and onCreateView reads it back when it inflates
 * the page.
 */
package com.calvelin.ty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of newBackActivity's pager: a bundled background with a button whose onClick calls
 * newBackActivity.onBackSelected.
 */
public class BackgroundPageFactory extends Fragment {

    static Fragment newInstance(int drawableRes) {
        BackgroundPageFactory page = new BackgroundPageFactory();
        Bundle args = new Bundle();
        // The id lives in the arguments rather than a field, so a page that the framework
        // recreates still finds its background.
        args.putInt("drawableRes", drawableRes);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_back_page, container, false);
        rootView.setBackgroundResource(getArguments().getInt("drawableRes"));
        return rootView;
    }
}
