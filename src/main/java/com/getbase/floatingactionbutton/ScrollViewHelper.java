/*
 * Slides a view, such as a floating button, out below its position and back in by changing its Y
 * translation. Scroll detectors can be attached to a list or scroll view: a scroll-up callback
 * hides the view, a scroll-down callback shows it, and each event is then passed on to an optional
 * caller listener. All show and hide requests go through toggle, which tracks visibility in one
 * flag. If the view has no height yet, toggle waits for the next pre-draw pass and then retries in
 * forced mode.
 */
package com.getbase.floatingactionbutton;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ScrollViewHelper {
   /**
    * One interpolator instance is shared by every show and hide animation.
    */
   private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
   /**
    * This threshold is passed unchanged to each detector that the attach methods create.
    */
   private int mScrollThreshold;
   /**
    * The view starts out visible, so a first show() call does nothing unless it is forced.
    */
   private boolean mVisible = true;
   private View view;

   public ScrollViewHelper(View view, int threshold) {
      this.view = view;
      this.mScrollThreshold = threshold;
   }

   /**
    * Returns 0 when the layout params carry no margins. The hide offset then equals the view
    * height alone.
    */
   private int getMarginBottom() {
      ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
      return layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin : 0;
   }

   private void toggle(final boolean visible, final boolean animate, boolean force) {
      // Repeated calls in the same state are ignored. A forced call always reapplies the
      // translation.
      if (this.mVisible != visible || force) {
         // The flag is updated before the deferral below, so a second call in the same state made
         // while waiting is ignored.
         this.mVisible = visible;
         int height = this.view.getHeight();
         // A forced call skips this branch, so the retry from the pre-draw listener cannot defer
         // again, even if the height is still 0.
         if (height == 0 && !force) {
            // Height not known yet, retry once the view is about to be drawn
            ViewTreeObserver vto = this.view.getViewTreeObserver();
            // If the observer is no longer alive, execution falls through with height 0, so hiding
            // moves the view down by its bottom margin only.
            if (vto.isAlive()) {
               vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                  public boolean onPreDraw() {
                     ViewTreeObserver currentVto = view.getViewTreeObserver();
                     if (currentVto.isAlive()) {
                        // Removing the listener first makes the retry run once, not on every
                        // frame.
                        currentVto.removeOnPreDrawListener(this);
                     }

                     toggle(visible, animate, true);
                     // Returning true lets the pending draw go ahead.
                     return true;
                  }
               });
               return;
            }
         }
         // For example, a view 120 px high with a 16 px bottom margin is hidden at translationY
         // 136 and shown at 0, which moves it fully below its resting spot.
         height = visible ? 0 : height + this.getMarginBottom();
         if (animate) {
            // Runs a 200 ms animation. A new call on the same view retargets it, so a quick show
            // after a hide reverses smoothly.
            ViewPropertyAnimator.animate(this.view).setInterpolator(this.mInterpolator).setDuration(200L).translationY(height);
         } else {
            ViewHelper.setTranslationY(this.view, height);
         }
      }

   }

   public void attachToListView(AbsListView listView) {
      this.attachToListView(listView, null);
   }

   /**
    * AbsListView keeps one scroll listener, so this replaces any listener that was set before. A
    * null scrollDirectionListener means that only this helper's show and hide happen.
    */
   public void attachToListView(AbsListView listView, ScrollDirectionListener scrollDirectionListener) {
      AbsListViewScrollDetectorImpl scrollDetector = new AbsListViewScrollDetectorImpl();
      scrollDetector.setListener(scrollDirectionListener);
      scrollDetector.setListView(listView);
      scrollDetector.setScrollThreshold(this.mScrollThreshold);
      listView.setOnScrollListener(scrollDetector);
   }

   /**
    * Unlike the list variant, the scroll view itself is not handed to the detector. Only the
    * listener and threshold are set.
    */
   public void attachToScrollView(ObservableScrollView scrollView, ScrollDirectionListener scrollDirectionListener) {
      ScrollViewScrollDetectorImpl scrollDetector = new ScrollViewScrollDetectorImpl();
      scrollDetector.setListener(scrollDirectionListener);
      scrollDetector.setScrollThreshold(this.mScrollThreshold);
      scrollView.setOnScrollChangedListener(scrollDetector);
   }

   /**
    * The no-argument hide and show both animate.
    */
   public void hide() {
      this.hide(true);
   }

   public void hide(boolean animate) {
      this.toggle(false, animate, false);
   }

   public void show() {
      this.show(true);
   }

   public void show(boolean animate) {
      this.toggle(true, animate, false);
   }

   /**
    * This class turns list-scroll callbacks into show and hide calls on the outer helper, and then
    * notifies the caller's listener.
    */
   private class AbsListViewScrollDetectorImpl extends AbsListViewScrollDetector {
      private ScrollDirectionListener mListener;

      private AbsListViewScrollDetectorImpl() {
      }

      /**
       * The outer helper moves first, so a listener that calls hide or show itself overrides this
       * result.
       */
      public void onScrollDown() {
         ScrollViewHelper.this.show();
         if (this.mListener != null) {
            this.mListener.onScrollDown();
         }

      }

      public void onScrollUp() {
         ScrollViewHelper.this.hide();
         if (this.mListener != null) {
            this.mListener.onScrollUp();
         }

      }

      private void setListener(ScrollDirectionListener scrollDirectionListener) {
         this.mListener = scrollDirectionListener;
      }
   }

   /**
    * This class mirrors the list detector for ObservableScrollView. The helper always moves before
    * the optional listener is notified.
    */
   private class ScrollViewScrollDetectorImpl extends ScrollViewScrollDetector {
      private ScrollDirectionListener mListener;

      private ScrollViewScrollDetectorImpl() {
      }

      public void onScrollDown() {
         ScrollViewHelper.this.show();
         if (this.mListener != null) {
            this.mListener.onScrollDown();
         }

      }

      public void onScrollUp() {
         ScrollViewHelper.this.hide();
         if (this.mListener != null) {
            this.mListener.onScrollUp();
         }

      }

      private void setListener(ScrollDirectionListener scrollDirectionListener) {
         this.mListener = scrollDirectionListener;
      }
   }
}
