/*
 * Keeps a full-screen activity's content view sized to the window area left visible by the soft
 * keyboard. The constructor acts only when the window has FLAG_FULLSCREEN and the content frame
 * has a first child. It records that child's layout height and the current visible height, then
 * adds a global-layout listener. On each layout pass the listener compares the visible height with
 * the last applied height, resizes the child, reports keyboard visibility and reapplies immersive
 * mode. destroy restores the original height and removes the listener.
 */
package com.elravo.game.widgets;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public final class SoftInputResizer {

    OnKeyboardVisibilityListener listener;
    View contentView;
    FrameLayout.LayoutParams contentParams;
    /**
     * Layout height of the content child before any resize; restoreHeight puts it back.
     */
    int originalHeight;
    /**
     * Last height applied, or the measured visible height at construction; onGlobalLayout compares
     * against this.
     */
    int currentHeight;

    private boolean isLandscape = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * 注册软键盘隐藏变化监听器，处理因软键盘隐藏导致的页面收缩拉伸问题。
     * 需要留意<a href="https://developer.android.com/guide/topics/resources/runtime-changes.html">Handling Runtime Changes</a>
     *
     * @param activity 当前activity
     */
    public SoftInputResizer(Activity activity, OnKeyboardVisibilityListener listener) {
        int flag = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //只有全屏显示的activity才需要进行适配处理。
        if (!(flag > 0)) {
            // Returning here leaves layoutListener null and both heights 0, so destroy does
            // nothing for such activities.
            return;
        }
        AlerterLog.debug("enter");
        // Read once here; restoreHeight uses it to choose between a plain relayout and a
        // visibility toggle.
        isLandscape = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        FrameLayout content = activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);
        if (contentView == null) {
            return;
        }

        this.listener = listener;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {

                int usableHeightNow = computeVisibleHeight();
                if (usableHeightNow != currentHeight) {
                    int screenHeight = contentView.getRootView().getHeight();
                    int heightDifference = Math.abs(usableHeightNow - currentHeight);
                    // 高度变化超过根视图1/4，或可视高度不等于根视图高度时，跟随可视高度；否则恢复原高度
                    if ((heightDifference > (screenHeight / 4)) || usableHeightNow != screenHeight) {
                        contentParams.height = usableHeightNow;
                    } else {
                        contentParams.height = originalHeight;
                    }
                    AlerterLog.debug("screenHeight:" + screenHeight + "\nheightDifference=" + heightDifference + "\nview Height:" + contentParams.height);
                    contentView.requestLayout();
                    currentHeight = contentParams.height;

                    if (SoftInputResizer.this.listener != null) {
                        // Reports visible whenever the applied height is below the root height,
                        // e.g. 1100 < 1920.
                        SoftInputResizer.this.listener.onVisibilityChanged(currentHeight < screenHeight);
                    }
                }

                try {
                    // Runs on every layout pass, even when the height is unchanged. Failures are
                    // logged so the callback never throws.
                    WindowUtils.applyImmersiveMode(activity.getWindow());
                } catch (Throwable e) {
                    AlerterLog.logException(e);
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Cast to FrameLayout params because the child sits in the android.R.id.content
        // FrameLayout.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        originalHeight = contentParams.height;
        // Starting from the visible height means the first pass resizes only if the visible area
        // changed after construction.
        currentHeight = computeVisibleHeight();
    }

    /**
     * 软键盘隐藏，页面恢复原有高度
     */
    private void restoreHeight() {
        if (currentHeight == originalHeight) {
            return;
        }
        contentParams.height = originalHeight;
        if (isLandscape) {
            contentView.requestLayout();
        } else {
            //重新布局前后切换可见性
            contentView.setVisibility(View.INVISIBLE);
            contentView.requestLayout();
            contentView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 删除页面已注册的软键盘隐藏变化监听器，处理因软键盘隐藏导致的页面收缩拉伸问题。
     */
    private void removeLayoutListener() {
        if (layoutListener != null) {
            // API 16 and later use removeOnGlobalLayoutListener. Older versions use the older name
            // and check isAlive first, since a dead observer throws on removal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                if (contentView.getViewTreeObserver().isAlive()) {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
    }


    public final void destroy() {
        AlerterLog.debug("onDestroy");
        try {
            // Exceptions here are swallowed so the listener is still removed below.
            restoreHeight();
        } catch (Exception e) {
        }
        removeLayoutListener();
    }


    int computeVisibleHeight() {
        Rect rect = new Rect();
        // 窗口可见区域的高度
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height in pixels of the window's visible frame, which shrinks when the keyboard covers
        // part of the window.
        return rect.bottom - rect.top;
    }


}
