/*
 * A five-page swipe walkthrough: a ViewPager filled by ScreenSlideAdapter and animated by
 * DepthPageTransformer, with a row of five indicator views whose highlight follows the selected
 * page. Back steps to the previous page and leaves the activity only from the first page.
 */
package com.calvelin.ty;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

/**
 *これは、フラグメントを使用したスワイプビューの実装です。
 *レイアウトは、ViewPagerのウィジェットを含みます.
 */
public class ScreenSlidePagerActivity extends FragmentActivity {
    /**
     *  viewPager ウィジェットです。それはスワイプを処理します。
     */
    private ViewPager pager;

    /**
     *ViewPager は、データのページを供給するために PagerAdapter が必要です.
     */
    private PagerAdapter pagerAdapter;

    /**
     * Must have at least five children, because updateIndicator reads children 0 to 4.
     */
    private LinearLayout indicatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if(!isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_screen_slide);

        // ViewPagerインスタンスをインスタンス化し、PagerAdapterを設定します。
        pager = (ViewPager) findViewById(R.id.pager);

        // Passing true draws the pages in reverse order, so the incoming page from the right sits
        // beneath the current one while it fades in.
        pager.setPageTransformer(true, new DepthPageTransformer());

        pagerAdapter = new ScreenSlideAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        indicatorLayout = (LinearLayout)findViewById(R.id.li1);
        // The first page is highlighted by hand, because the listener only reports later page
        // changes.
        updateIndicator(0);

    }
        @Override
    public void onBackPressed() {
        // Only from the first page does back leave the activity; on any other page it moves one
        // page back.
        if (pager.getCurrentItem() == 0) {

            super.onBackPressed();
        } else {
            // スワイプ後退
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
    /**
     * FragmentStatePagerAdapter destroys fragments that leave the screen and keeps only their
     * saved state; getItem returns a new instance each time.
     */
    private class ScreenSlideAdapter extends FragmentStatePagerAdapter {
        public ScreenSlideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
//           フラグメントオブジェクトを返します
            Fragment fragment;
            // Positions 0 to 3 map to the four slide fragments; any other position, which here can
            // only be 4, gets SettingsPageFragment.
            switch (position){
                case 0:
                    fragment = new ScreenSlidePageFragment();
                    break;
                case 1:
                    fragment = new ScreenSlidePage1Fragment();
                    break;
                case 2:
                    fragment = new ScreenSlidePage2Fragment();
                    break;
                case 3:
                    fragment = new ScreenSlidePage3Fragment();
                    break;
                default:
                    fragment = new SettingsPageFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the five indicators that updateIndicator loops over.
            return 5;
        }
    }


    private class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * The smallest size a page on the right shrinks to.
         */
        private static final float MIN_SCALE = 0.75f;

        /**
         * position is the page's offset from the centre in page widths: 0 is centred, -1 is one
         * page to the left, and 1 is one page to the right.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            // Pages more than one width to the left are hidden.
            if (position < -1){
                view.setAlpha(0);

            } else if (position <= 0 ){
                 // A page moving off to the left slides normally at full size and full opacity.
                 view.setAlpha(1);
                 view.setTranslationX(0);
                 view.setScaleX(1);
                 view.setScaleY(1);

             } else if (position <=1){
                 // A page on the right is shifted back by pageWidth times -position, so it stays
                 // in place while it fades and shrinks; for example, position 0.5 gives alpha 0.5
                 // and scale 0.75 + 0.25 × 0.5 = 0.875.
                 view.setAlpha(1-position);
                 view.setTranslationX(pageWidth * -position);
                 float scaleFactor = MIN_SCALE + (1- MIN_SCALE) * (1- Math.abs(position));
                 view.setScaleX(scaleFactor);
                 view.setScaleY(scaleFactor);

             } else {
                // Pages more than one width to the right are hidden.
                view.setAlpha(0);
             }

        }
    }

    /**
     * The indicator child at the selected position gets the orange drawable, and every other child
     * gets emply.
     */
    private void updateIndicator(int position){
        for (int i=0;i<5;i++){
            if (i == position){
                indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.orange);
            }
            else{
                indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.emply);
            }

        }
    }
}
