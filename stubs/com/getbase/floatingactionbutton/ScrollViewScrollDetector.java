// Stand-in for the fork's com.getbase.floatingactionbutton.ScrollViewScrollDetector (from makovkastar's FloatingActionButton): turns scroll offsets into up/down calls.
package com.getbase.floatingactionbutton;

import android.widget.ScrollView;

/**
 * Reports once the scroll position has moved more than the threshold from where the last report
 * was made, e.g. with threshold 10: 0 -> 6 -> 12 gives one onScrollUp at 12.
 */
abstract class ScrollViewScrollDetector implements ObservableScrollView.OnScrollChangedListener {
    private int lastScrollY;
    private int scrollThreshold;

    abstract void onScrollUp();

    abstract void onScrollDown();

    void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        if (Math.abs(t - lastScrollY) > scrollThreshold) {
            if (t > lastScrollY) onScrollUp();
            else onScrollDown();
            lastScrollY = t;
        }
    }
}
