// Stand-in for the fork's com.getbase.floatingactionbutton.ScrollDirectionListener (from makovkastar's FloatingActionButton): told which way the finger scrolls.
package com.getbase.floatingactionbutton;

/**
 * Named after the finger: onScrollUp when the content moves towards its end, onScrollDown when it
 * moves back towards its start.
 */
public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
