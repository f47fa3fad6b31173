/*
 * Pager adapter over a fixed list of views, where each page's key object is the view itself. Pages
 * are added to and removed from the container by position, with no caching or recycling.
 */
package com.elravo.sdk.test.googleplay.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
    private ArrayList<View> viewLists;

    /**
     * Leaves viewLists null, so only the list constructor produces a usable adapter.
     */
    public MyPagerAdapter() {}

    public MyPagerAdapter(ArrayList<View> viewLists) {
        this.viewLists = viewLists;
    }

    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the page key, so identity comparison is enough.
        return view == object;
    }
}
