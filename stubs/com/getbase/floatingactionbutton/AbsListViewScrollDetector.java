// Stand-in for the fork's com.getbase.floatingactionbutton.AbsListViewScrollDetector (from makovkastar's FloatingActionButton): turns list scrolling into up/down calls.
package com.getbase.floatingactionbutton;

import android.view.View;
import android.widget.AbsListView;

/**
 * A new first visible row reports at once; within the same row the row's top has to move more
 * than the threshold from where the last report was made.
 */
abstract class AbsListViewScrollDetector implements AbsListView.OnScrollListener {
    private AbsListView listView;
    private int scrollThreshold;
    private int lastFirstVisibleItem;
    private int lastTop;

    abstract void onScrollUp();

    abstract void onScrollDown();

    void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    void setListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) return;
        View firstChild = (listView != null ? listView : view).getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        if (firstVisibleItem == lastFirstVisibleItem) {
            if (Math.abs(top - lastTop) > scrollThreshold) {
                if (top < lastTop) onScrollUp();
                else onScrollDown();
                lastTop = top;
            }
        } else {
            if (firstVisibleItem > lastFirstVisibleItem) onScrollUp();
            else onScrollDown();
            lastFirstVisibleItem = firstVisibleItem;
            lastTop = top;
        }
    }
}
