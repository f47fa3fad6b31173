/*
 * Builds and runs a floating ball and its pop-up menus as windows in the activity's window
 * manager. init measures the screen, status bar and notch, creates the window params and the
 * ball's touch listener, and starts the orientation listener. The ball, menu and button views are
 * public fields that this class reads but never assigns, and initClickListeners needs the buttons
 * to be set before it runs. Dragging moves the ball, and releasing it docks it to the nearer side
 * and restarts hideTimer. A tap hides the ball and shows the main menu, which switches between a
 * folded four-column list and an expanded three-column list.
 */
package com.elravo.suspension.overlay;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.notches.NotchDevice;
import com.elravo.suspension.R;
import com.elravo.suspension.ListDataCallback;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.crypto.SuspensionLog;

public final class SuspensionWindow {

    /**
     * Window params for the small setup pop-up. Its x and y are recomputed from the setup button
     * each time the pop-up opens.
     */
    private WindowManager.LayoutParams setupMenuParams;

    /**
     * Screen position at touch down, with the status bar height taken off Y. On release it is
     * compared with the current position to tell a tap from a drag.
     */
    private float downRawX;

    private float downRawY;

    /**
     * Latest screen position, corrected for the status bar in the same way. Its X decides which
     * side the ball docks to on release.
     */
    private float currentRawX;

    private float currentRawY;

    /**
     * Touch position inside the ball at touch down. Subtracting it during a drag keeps the
     * finger's grab point fixed on the ball.
     */
    private float downX;

    private float downY;

    /**
     * Created in initLayoutParams and forwards to onFloatBallTouch. It is not attached to any view
     * in this class.
     */
    public View.OnTouchListener floatBallTouchListener;

    public final Activity activity;

    public View mainMenuView;

    public View setupMenuView;

    /* 0: docked on the left edge, 1: docked on the right edge */
    public int dockSide = 1;

    /**
     * Restarted each time the ball settles, and cancelled on touch down and when the ball is
     * hidden. Its delayed action therefore runs only after the ball has been left alone.
     */
    public CountDownTimer hideTimer;
    /**
     * Half the ball width in pixels. Drag limits and dock positions use twice this value as the
     * ball width.
     */
    public int ballHalfSize;

    public ViewGroup rootView;

    WindowManager windowManager;

    /**
     * Display size, measured once in init.
     */
    public int screenWidth;

    public int screenHeight;

    public LinearLayout.LayoutParams menuLayoutParams;

    public RelativeLayout expandPanel;

    public FrameLayout floatBallLayout;

    public View contentRootView;

    public ImageButton leftCloseButton;

    public ImageButton rightCloseButton;

    public RecyclerView recyclerView;

    public GridLayoutManager gridLayoutManager;

    public MenuAdapter menuAdapter;

    public TextView allServiceText;

    public ImageButton setupButton;

    public Button hideButton;

    public ImageButton foldButton;

    public View floatBallView;

    private WindowManager.LayoutParams menuParams;

    private final ListDataCallback listDataCallback;
    /**
     * The last display rotation seen. The orientation listener acts only when the current rotation
     * differs from it.
     */
    public int rotation;
    /**
     * Taken off raw Y values so that touch positions match the window. It is 0 when the activity
     * window is fullscreen.
     */
    private int statusBarHeight;
    /**
     * Notch height from NotchDevice. 0 means no notch, which both the tuck check in
     * FloatViewAnimation and the rotation handler test.
     */
    int notchHeight;

    /**
     * Flipped between 0 and 1 on each rotation and on each change of dock side. On a landscape
     * notch screen, FloatViewAnimation tucks the ball only while it is 1.
     */
    public int edgeState;
    public int orientation;


    public SuspensionWindow(Activity activity, ListDataCallback listDataCallback) {
        this.activity = activity;
        this.listDataCallback = listDataCallback;
    }

    /**
     * Closing the menu from the left hides that close button, removes the menu window, and shows
     * the ball again with the hide countdown running.
     */
    private void onLeftCloseClick(View view) {
        this.leftCloseButton.setVisibility(View.GONE);
        removeMainMenu();
        showFloatBall();
    }

    /**
     * Only action 4 (outside touch) is handled. It restores the main menu flags that onSetupClick
     * changed and removes the setup pop-up. Other events are consumed without effect.
     */
    private boolean onSetupMenuTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != 4) {
            return true;
        }
        int i = Build.VERSION.SDK_INT;
        // These are the same flag values that initLayoutParams sets, chosen by API level.
        this.menuParams.flags = i >= 19 ? 134481192 : 263464;
        this.menuParams.type = 2;
        this.menuParams.format = 1;
        this.windowManager.updateViewLayout(this.mainMenuView, this.menuParams);
        this.windowManager.removeView(this.setupMenuView);
        return true;
    }

    /**
     * The same steps as the left close button, for the right side.
     */
    private void onRightCloseClick(View view) {
        this.rightCloseButton.setVisibility(View.GONE);
        removeMainMenu();
        showFloatBall();
    }

    /**
     * A touch outside the main menu closes it. The menu is removed and reset to the folded list,
     * the listener is asked to refresh, both close buttons are hidden and the ball is shown.
     * Returning false leaves every event unconsumed.
     */
    private boolean onMainMenuTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != 4) {
            return false;
        }
        removeMainMenu();
        fold();
        ListDataCallback listDataCallback = this.listDataCallback;
        if (listDataCallback != null) {
            listDataCallback.onRefresh();
        }
        this.leftCloseButton.setVisibility(View.GONE);
        this.rightCloseButton.setVisibility(View.GONE);
        showFloatBall();
        return false;
    }

    /**
     * Switches the main menu to a second flag set before adding the setup pop-up window.
     * onSetupMenuTouch puts the first set back when the pop-up is dismissed by an outside touch.
     */
    private void onSetupClick(View view) {
        int i = Build.VERSION.SDK_INT;
        this.menuParams.flags = i >= 19 ? 134219048 : 1320;
        this.windowManager.updateViewLayout(this.mainMenuView, this.menuParams);
        int[] location = new int[2];
        this.setupButton.getLocationOnScreen(location);
        // The pop-up is placed relative to the setup button: x = button left - hide button width +
        // setup button width, and y = button top + setup button height. Example: a button at (900,
        // 100) with widths 200 and 40 and height 40 gives (740, 140).
        this.setupMenuParams.x = (location[0] - this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_hide_button_width)) + this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_top_setup_button_width);
        this.setupMenuParams.y = location[1] + this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_top_setup_button_height);
        View view2 = this.setupMenuView;
        if (view2 != null) {
            view2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return SuspensionWindow.this.onSetupMenuTouch(view, motionEvent);
                }
            });
        }
        // The label is reloaded from Config's resources each time the pop-up opens.
        this.hideButton.setText(Config.getInstance().getSuspensionResources(this.activity).getString(R.string.noah_game__suspension_hide_window));
        this.windowManager.addView(this.setupMenuView, this.setupMenuParams);
    }

    private boolean onFloatBallTouch(View view, MotionEvent motionEvent) {
        // Down records positions and stops the countdown. Move drags the ball. Up docks the ball
        // and, for a tap, opens the menu. Other actions are consumed without change.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    return true;
                }
                this.currentRawX = motionEvent.getRawX();
                this.currentRawY = motionEvent.getRawY() - ((float) this.statusBarHeight);
                // A drag stays on screen. X is applied only while 0 < x < screenWidth - ball
                // width, and Y is handled the same way with screenHeight. A step past a limit
                // leaves that axis where it was. Example: screenWidth 1080, ballHalfSize 30,
                // pointer at 1100 and grab offset 20 give 1080, which is not below 1020, so X does
                // not change.
                if (this.currentRawX != this.downRawX || this.currentRawY != this.downRawY) {
                    float f = this.currentRawX - this.downX;
                    float f2 = this.currentRawY - this.downY;
                    if (f > 0.0f) {
                        int i = this.screenWidth;
                        int i2 = this.ballHalfSize;
                        if (f < ((float) (i - (i2 * 2)))) {
                            this.floatBallLayout.setX(f);
                        }
                    }
                    if (f2 > 0.0f) {
                        int i3 = this.screenHeight;
                        int i4 = this.ballHalfSize;
                        if (f2 < ((float) (i3 - (i4 * 2)))) {
                            this.floatBallLayout.setY(f2);
                        }
                    }
                }
                return true;
            } else if (this.currentRawX < ((float) (this.screenWidth / 2))) {
                int i5 = this.dockSide;
                if (i5 != 0) {
                    toggleEdgeState();
                }
                this.dockSide = 0;
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.floatBallLayout, "translationX", new float[]{0.0f});
                ofFloat.setInterpolator(new AccelerateInterpolator());
                ofFloat.setDuration(300);
                ofFloat.start();
                this.hideTimer.start();
                // A movement of more than 20 px on either axis since touch down counts as a drag
                // and ends here. A smaller movement is a tap and opens the menu.
                if (Math.abs(this.currentRawX - this.downRawX) > 20.0f || Math.abs(this.currentRawY - this.downRawY) > 20.0f) {
                    return true;
                }
                // On a tap, the ball is hidden, which also cancels the countdown just started. The
                // listener may prefetch, and the label text is refreshed.
                hideFloatBall();
                ListDataCallback listDataCallback = this.listDataCallback;
                if (listDataCallback != null) {
                    listDataCallback.onPrefetch();
                }
                this.allServiceText.setText(Config.getInstance().getSuspensionResources(this.activity).getString(R.string.noah_game__suspension_all_service));
                // Each side sets its own close button, gravity and entry animation. The menu width
                // goes back to wrap content.
                int i6 = this.dockSide;
                if (i6 == 0) {
                    this.leftCloseButton.setVisibility(View.VISIBLE);
                    this.menuParams.gravity = 8388627;
                    this.setupMenuParams.gravity = 8388659;
                    this.menuLayoutParams.width = -2;
                    this.menuParams.windowAnimations = R.style.Suspension_MainMenuAnimationLeft;
                } else if (i6 == 1) {
                    this.rightCloseButton.setVisibility(View.VISIBLE);
                    this.menuParams.gravity = 8388629;
                    this.setupMenuParams.gravity = 8388659;
                    this.menuLayoutParams.width = -2;
                    this.menuParams.windowAnimations = R.style.Suspension_MainMenuAnimationRight;
                }
                // Landscape and portrait use different padding dimensions as the menu's x offset.
                if (this.screenWidth > this.screenHeight) {
                    this.menuParams.x = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_layout_padding_horizontal);
                } else {
                    this.menuParams.x = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_layout_padding_vertical);
                }
                // If Config marks the menu as attached, attachMainMenu adds it with the current
                // params and leaves the flag as it is. Otherwise the outside-touch handler is set,
                // the window is added, and the flag is recorded.
                if (Config.getInstance().getMainViewAttach()) {
                    attachMainMenu();
                } else if (this.mainMenuView != null && this.floatBallView != null) {
                    this.mainMenuView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return SuspensionWindow.this.onMainMenuTouch(view, motionEvent);
                        }
                    });
                    this.windowManager.addView(this.mainMenuView, this.menuParams);
                    Config.getInstance().setMainViewAttach(true);
                }
            } else {
                // The right half mirrors the left branch with dockSide 1 and translationX
                // screenWidth - ball width, for example 1080 - 60 = 1020.
                int i7 = this.dockSide;
                if (i7 != 1) {
                    toggleEdgeState();
                }
                this.dockSide = 1;
                ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.floatBallLayout, "translationX", new float[]{(float) (this.screenWidth - (this.ballHalfSize * 2))});
                ofFloat2.setInterpolator(new AccelerateInterpolator());
                ofFloat2.setDuration(300);
                ofFloat2.start();
                this.hideTimer.start();
                if (Math.abs(this.currentRawX - this.downRawX) > 20.0f || Math.abs(this.currentRawY - this.downRawY) > 20.0f) {
                    return true;
                }
                hideFloatBall();
                ListDataCallback listDataCallback2 = this.listDataCallback;
                if (listDataCallback2 != null) {
                    listDataCallback2.onPrefetch();
                }
                this.allServiceText.setText(Config.getInstance().getSuspensionResources(this.activity).getString(R.string.noah_game__suspension_all_service));
                int i8 = this.dockSide;
                if (i8 == 0) {
                    this.leftCloseButton.setVisibility(View.VISIBLE);
                    this.menuParams.gravity = 8388627;
                    this.setupMenuParams.gravity = 8388659;
                    this.menuLayoutParams.width = -2;
                    this.menuParams.windowAnimations = R.style.Suspension_MainMenuAnimationLeft;
                } else if (i8 == 1) {
                    this.rightCloseButton.setVisibility(View.VISIBLE);
                    this.menuParams.gravity = 8388629;
                    this.setupMenuParams.gravity = 8388659;
                    this.menuLayoutParams.width = -2;
                    this.menuParams.windowAnimations = R.style.Suspension_MainMenuAnimationRight;
                }
                if (this.screenWidth > this.screenHeight) {
                    this.menuParams.x = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_layout_padding_horizontal);
                } else {
                    this.menuParams.x = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_layout_padding_vertical);
                }
                if (Config.getInstance().getMainViewAttach()) {
                    attachMainMenu();
                } else if (this.mainMenuView != null && this.floatBallView != null) {
                    this.mainMenuView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return SuspensionWindow.this.onMainMenuTouch(view, motionEvent);
                        }
                    });
                    this.windowManager.addView(this.mainMenuView, this.menuParams);
                    Config.getInstance().setMainViewAttach(true);
                }
            }
            return true;
        }
        // Touch down: getX and getY give the grab point inside the ball, and the raw values give
        // the screen position. The current position is set equal to the down position, so a
        // release without movement counts as a tap.
        this.downX = motionEvent.getX();
        this.downY = motionEvent.getY();
        this.downRawX = motionEvent.getRawX();
        this.downRawY = motionEvent.getRawY() - ((float) this.statusBarHeight);
        this.currentRawX = motionEvent.getRawX();
        this.currentRawY = motionEvent.getRawY() - ((float) this.statusBarHeight);
        this.hideTimer.cancel();
        return true;
    }

    private void onAllServiceClick(View view) {
        fold();
    }

    private void onFoldClick(View view) {
        fold();
    }

    /**
     * The hide button removes the setup pop-up, hides the ball without restarting the countdown,
     * and removes the main menu.
     */
    private void onHideClick(View view) {
        this.windowManager.removeView(this.setupMenuView);
        hideFloatBall();
        removeMainMenu();
    }

    /**
     * A failed removal, such as for a view not currently added, is logged and the attach flag is
     * left unchanged. Callers can therefore call this whether or not the menu is shown.
     */
    public final void removeMainMenu() {
        try {
            this.windowManager.removeView(this.mainMenuView);
            Config.getInstance().setMainViewAttach(false);
        } catch (Exception unused) {
            SuspensionLog.debug("移除悬浮窗失败");
        }
    }

    /**
     * Both windows get the same flags, chosen by API level, with type 2 and format 1. The main
     * menu wraps its content, while the setup pop-up uses fixed dimension sizes.
     */
    private void initLayoutParams() {
        this.menuParams = new WindowManager.LayoutParams();
        this.setupMenuParams = new WindowManager.LayoutParams();
        int i = Build.VERSION.SDK_INT;
        this.menuParams.flags = i >= 19 ? 134481192 : 263464;
        this.menuParams.type = 2;
        this.menuParams.format = 1;
        this.setupMenuParams.flags = i >= 19 ? 134481192 : 263464;
        this.setupMenuParams.type = 2;
        this.setupMenuParams.format = 1;
        WindowManager.LayoutParams layoutParams = this.menuParams;
        layoutParams.width = -2;
        layoutParams.height = -2;
        this.setupMenuParams.width = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_setup_menu_width);
        this.setupMenuParams.height = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_setup_menu_height);
        this.floatBallTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return SuspensionWindow.this.onFloatBallTouch(view, motionEvent);
            }
        };
    }

    /**
     * When a sensor reading comes with a new display rotation, edgeState flips and the hide
     * countdown restarts. On a landscape notch screen, a ball found at an edge is first pulled
     * fully back onto the screen.
     */
    private void registerOrientationListener() {
        OrientationEventListener orientationListener = new OrientationEventListener(this.activity) {
            @Override
            public void onOrientationChanged(int i) {
                // The listener holds the activity, so it stops once the activity is destroyed.
                if (SuspensionWindow.this.activity.isDestroyed()) {
                    disable();
                    return;
                }
                // -1 is the listener's value for an unknown orientation, such as a device lying
                // flat.
                if (i != -1) {
                    int rotation = SuspensionWindow.this.windowManager.getDefaultDisplay().getRotation();
                    if (SuspensionWindow.this.rotation != rotation) {
                        SuspensionWindow.this.rotation = rotation;
                        SuspensionWindow.this.toggleEdgeState();
                        SuspensionLog.debug("刘海高度 " + SuspensionWindow.this.notchHeight);
                        if (SuspensionWindow.this.screenWidth > SuspensionWindow.this.screenHeight && SuspensionWindow.this.notchHeight > 0) {
                            int x = (int) SuspensionWindow.this.floatBallLayout.getX();
                            int i2;
                            // Fully visible means x between ball width and screenWidth - ball
                            // width. For example, with 1080 and 60 that is x in 60..1020.
                            if (x >= SuspensionWindow.this.ballHalfSize * 2 && x <= SuspensionWindow.this.screenWidth - (SuspensionWindow.this.ballHalfSize * 2)) {
                                SuspensionLog.debug("悬浮球处于全部显示状态");
                                i2 = 0;
                            } else {
                                SuspensionLog.debug("悬浮球处于隐藏状态");
                                i2 = 1;
                            }
                            if (i2 != 0) {
                                SuspensionLog.debug("刘海屏横屏情况下发生倒置,将已经隐藏的悬浮球拉出");
                                // A 5 px tolerance applies. An x below ball width - 5 snaps to 0,
                                // and an x above screenWidth - ball width + 5 snaps to that right
                                // limit. Example: x = 20 with ball width 60 is below 55, so it
                                // becomes 0.
                                if (SuspensionWindow.this.floatBallLayout.getX() < ((float) ((SuspensionWindow.this.ballHalfSize * 2) - 5))) {
                                    SuspensionWindow.this.floatBallLayout.setX(0.0f);
                                }
                                if (SuspensionWindow.this.floatBallLayout.getX() > ((float) ((SuspensionWindow.this.screenWidth - (SuspensionWindow.this.ballHalfSize * 2)) + 5))) {
                                    SuspensionWindow.this.floatBallLayout.setX((float) (SuspensionWindow.this.screenWidth - (SuspensionWindow.this.ballHalfSize * 2)));
                                }
                            }
                        }
                        SuspensionWindow.this.hideTimer.start();
                        SuspensionLog.debug("横竖屏以及正负方向已经发生变化");
                    }
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * Called on each rotation and each change of dock side, so its value follows the parity of
     * those events since startup.
     */
    final void toggleEdgeState() {
        if (this.edgeState == 1) {
            this.edgeState = 0;
        } else {
            this.edgeState = 1;
        }
    }

    /**
     * Cancelling the countdown keeps its delayed action from moving the ball while the ball is
     * hidden.
     */
    private void hideFloatBall() {
        this.floatBallView.setVisibility(View.GONE);
        this.hideTimer.cancel();
    }

    /**
     * Switches the menu to Config's folded list. It hides the expand panel, sets the fold flag
     * that the adapter reads for layout and text width, uses four columns and the small widths,
     * and shows the close button for the docked side.
     */
    private void fold() {
        this.expandPanel.setVisibility(View.GONE);
        Config.getInstance().setIsFold(true);
        this.menuAdapter.items = Config.getInstance().getFoldDataList();
        this.menuLayoutParams.width = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_small_item_width);
        this.contentRootView.getLayoutParams().width = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_content_root_view_width);
        this.gridLayoutManager.setSpanCount(4);
        // Existing rows were inflated for the other fold state. Removing them and clearing the
        // pool makes onCreateViewHolder inflate rows again with the layout for the new flag.
        if (this.floatBallLayout.getChildCount() > 0) {
            this.recyclerView.removeAllViews();
            this.recyclerView.removeAllViewsInLayout();
            this.recyclerView.getRecycledViewPool().clear();
        }
        if (this.dockSide == 0) {
            this.leftCloseButton.setVisibility(View.VISIBLE);
        } else if (this.dockSide == 1) {
            this.rightCloseButton.setVisibility(View.VISIBLE);
        }
        this.menuAdapter.notifyItemRangeChanged(0, 4);
    }

    /**
     * The reverse of fold. It shows the panel, hides the docked side's close button, clears the
     * fold flag, uses three columns and a width from getExpandWidth, and notifies the whole
     * expanded list.
     */
    private void expand() {
        this.expandPanel.setVisibility(View.VISIBLE);
        if (this.dockSide == 0) {
            this.leftCloseButton.setVisibility(View.GONE);
        } else {
            this.rightCloseButton.setVisibility(View.GONE);
        }
        this.menuLayoutParams.width = -2;
        this.expandPanel.setVisibility(View.VISIBLE);
        Config.getInstance().setIsFold(false);
        this.menuAdapter.items = Config.getInstance().getExpandDataList();
        this.contentRootView.getLayoutParams().width = getExpandWidth();
        this.gridLayoutManager.setSpanCount(3);
        if (this.floatBallLayout.getChildCount() > 0) {
            this.recyclerView.removeAllViews();
            this.recyclerView.removeAllViewsInLayout();
            this.recyclerView.getRecycledViewPool().clear();
        }
        this.menuAdapter.notifyItemRangeChanged(0, Config.getInstance().getExpandDataList().size());
    }

    /**
     * Returns a callback that switches the menu to the expanded list when its row is released.
     */
    public final ItemCallback getExpandCallback() {
        return new ItemCallback() {
            @Override
            public void onEvent() {
                SuspensionWindow.this.expand();
            }
        };
    }

    /**
     * For up to nine items, the width is the single-row width dimension times ceil(n / 3), raised
     * to 2 when that is 1, plus the right margin. Example: 2 items give 1, raised to 2; 4 items
     * give 2; 7 items give 3. More than nine items use the max-row-width dimension.
     */
    public final int getExpandWidth() {
        if (Config.getInstance().getExpandDataList().size() <= 9) {
            int ceil = (int) Math.ceil((double) (((float) Config.getInstance().getExpandDataList().size()) / 3.0f));
            if (ceil == 1) {
                ceil++;
            }
            return (this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_recycler_view_single_row_width) * ceil) + this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_recycler_view_right_margin);
        }
        return this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_menu_recycler_view_max_row_width);
    }

    /**
     * Adds the menu window with the current menuParams. It sets neither Config's attach flag nor
     * the outside-touch listener.
     */
    public final void attachMainMenu() {
        this.windowManager.addView(this.mainMenuView, this.menuParams);
    }

    private void showFloatBall() {
        this.floatBallView.setVisibility(View.VISIBLE);
        this.hideTimer.start();
    }

    /**
     * Each button field must be set before this runs. Each listener forwards to its private
     * handler.
     */
    public final void initClickListeners() {
        this.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspensionWindow.this.onHideClick(view);
            }
        });
        this.foldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspensionWindow.this.onFoldClick(view);
            }
        });
        this.allServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspensionWindow.this.onAllServiceClick(view);
            }
        });
        this.setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspensionWindow.this.onSetupClick(view);
            }
        });
        this.rightCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspensionWindow.this.onRightCloseClick(view);
            }
        });
        this.leftCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspensionWindow.this.onLeftCloseClick(view);
            }
        });
    }

    /**
     * Must run before any touch reaches the ball, because the touch handling uses the sizes,
     * status bar height and params set here.
     */
    public final void init() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager systemWindowManager = (WindowManager) this.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Below API 17, or without a system window manager, displayMetrics stays at its defaults,
        // so the screen size is 0 by 0 and the rotation stays 0.
        if (!(systemWindowManager == null || Build.VERSION.SDK_INT < 17)) {
            this.rotation = systemWindowManager.getDefaultDisplay().getRotation();
            systemWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // When layoutInDisplayCutoutMode is 1, getRealMetrics replaces the usable size with
            // the full display size.
            if (Build.VERSION.SDK_INT >= 28 && this.activity.getWindow().getAttributes().layoutInDisplayCutoutMode == 1) {
                systemWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            }
        }
        this.orientation = this.activity.getResources().getConfiguration().orientation;
        SuspensionLog.debug("当前横竖屏对应的值: " + this.orientation);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        // Later additions and removals use the activity's own window manager, not the application
        // one used for measuring.
        this.windowManager = this.activity.getWindowManager();
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics2);
        int i = displayMetrics2.heightPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 8388659;
        layoutParams.setMargins(13, layoutParams.topMargin, layoutParams.rightMargin, i / 2);
        // The ball width dimension is halved once here. Every later limit doubles it back.
        this.ballHalfSize = this.activity.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_float_ball_width) / 2;
        // Flag 1024 on the activity window marks it fullscreen, so there is no status bar height
        // to subtract.
        if ((this.activity.getWindow().getAttributes().flags & 1024) == 1024) {
            this.statusBarHeight = 0;
        } else {
            this.statusBarHeight = StatusBarHelper.getStatusBarHeight(this.activity);
        }
        this.notchHeight = NotchDevice.getInstance(this.activity).getNotchHeightImpl(this.activity, this.activity.getWindow());
        // initLayoutParams needs no measurements, but the orientation listener is enabled at once
        // and reads the sizes and notch height set above.
        initLayoutParams();
        registerOrientationListener();
    }
}
