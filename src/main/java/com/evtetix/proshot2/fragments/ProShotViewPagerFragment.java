package com.evtetix.proshot2.fragments;

import android.app.Fragment;

/**
 * Base of the pages MainActivity's pager shows: the viewfinder page and the camera roll pages.
 * The adapter gives each page its pager position before returning it.
 */
public class ProShotViewPagerFragment extends Fragment {

    /**
     * The page's position in the pager. CameraRoll.getCapacity() - 1 is the viewfinder page.
     */
    protected int mPosition = 0;

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Refreshes the page from its position. Pages that show content override it.
     */
    public void update() {
    }
}
