/*
 * Inflates fragment_screen_slide_page3 without attaching it to the container, because the fragment
 * system attaches the view that onCreateView returns.
 */
package com.calvelin.ty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fourth tutorial page: what else the app locks.
 */
public class ScreenSlidePage3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_slide_page3, container, false);
    }
}
