/*
 * A pager page with two buttons. One opens IKHMainActivity with fromAppCode 0, and the other
 * starts ScreenSlidePagerActivity again.
 */
package com.calvelin.ty;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SettingsPageFragment  extends Fragment {

    /**
     * DIP units scale with screen density but not with the user's font-size setting.
     */
    protected void applyTextSize(Button button, int size) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
    private View rootView;

    private Button settingsButton, repeatButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
         rootView = inflater.inflate(R.layout.fragment_screen_slide_page4, container, false);

        settingsButton = (Button) rootView.findViewById(R.id.gotosetting);
        // The settings button is set to 20 dip; the repeat button keeps its layout size.
        applyTextSize(settingsButton,20);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean hasPermission = (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if(hasPermission){
                    }
                }
                // Started on every click, with whatever result the feature check above gave.
                Intent intent = new Intent(getActivity(), IKHMainActivity.class);
                intent.putExtra("fromAppCode", 0);
                getActivity().startActivity(intent);
            }
        });

        repeatButton = (Button) rootView.findViewById(R.id.repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ScreenSlidePagerActivity again from its beginning.
                Intent intent = new Intent(getActivity(), ScreenSlidePagerActivity.class);
                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }
}
