/*
 * Per-activity overlay that shows short text messages one at a time with fade animations. obtain
 * caches one manager per activity hash code under a soft reference. The constructor adds a hidden
 * toast layout to the activity's content view. showMessage makes the overlay visible, fades it in
 * and posts a hide runnable after the message's duration. When the fade-out ends, its handler
 * shows the next queued message or hides the overlay and clears isBusy.
 */
package com.elravo.game.widgets;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public final class ToastManager {
    /**
     * Keyed by activity hash code. The soft references let a cached manager be reclaimed, after
     * which obtain builds a new one.
     */
    private static final SparseArray<SoftReference<ToastManager>> instances = new SparseArray<SoftReference<ToastManager>>();
    /**
     * Only polled here: messages added while isBusy is true appear in turn as each fade-out ends.
     */
    final LinkedList<ToastMessage> messageQueue = new LinkedList<ToastMessage>();
    View toastRoot;
    boolean isBusy;
    private TextView messageText;
    private Handler handler;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    private ToastMessage currentMessage;

    private ToastManager(Activity activity) {
        // The layout is appended to the content view, capped at the skin's maximum width and
        // wrapping its text height.
        final ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
        try {
            final View contentView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__toast, vg, false);
            if (contentView == null) return;

            final int maxWidth = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__widget_alerter_window_max_width);
            final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            vg.addView(contentView, lp);

            if (contentView == null) {
                return;
            } else {
                if (toastRoot == null) {
                    toastRoot = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__toast_root));
                }

            }

            toastRoot.setVisibility(View.GONE);
            messageText = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__toast_text));
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Fade-out lasts 600 ms. Its end callback is the only place that moves to the next
            // message or clears isBusy.
            fadeOutAnimation.setDuration(600L);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    ToastManager.ToastMessage nextMessage = messageQueue.poll();
                    if (nextMessage != null) {
                        showMessage(nextMessage);
                    } else {
                        currentMessage = null;
                        toastRoot.setVisibility(View.GONE);
                        isBusy = false;
                    }

                }

                @Override
                public final void onAnimationStart(Animation animation) {
                }
            });
            // The handler is created last, so if an earlier step throws it stays null and
            // showMessage does nothing. It binds to the constructing thread's looper.
            handler = new Handler();
        } catch (final Exception e) {
        }

    }

    /**
     * A cached manager is reused only while its root is still in the activity's window view
     * hierarchy. Otherwise a fresh overlay is built and added to the content view.
     */
    public static synchronized ToastManager obtain(Activity activity) {
        SoftReference<ToastManager> smr = instances.get(activity.hashCode());
        ToastManager in = smr != null ? smr.get() : null;

        // A new manager is built when the cached one was reclaimed, has no root, or has a root
        // outside this activity's decor view. The decor-view check also covers another activity
        // with the same hash code.
        if (in == null || in.toastRoot == null || in.toastRoot.getRootView() != activity.getWindow().getDecorView()) {
            in = new ToastManager(activity);
            instances.put(activity.hashCode(), new SoftReference<ToastManager>(in));
        }
        return in;
    }

    final void showMessage(final ToastMessage message) {
        if (handler == null) return;
        isBusy = true;
        toastRoot.setVisibility(View.VISIBLE);
        currentMessage = message;
        messageText.setText(message.text);

        // Only text goes into the view; subText changes the gravity alone, aligning left instead
        // of centring.
        if (message.subText != null) {
            messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            messageText.setGravity(Gravity.CENTER);
        }

        fadeInAnimation.setDuration(600L);
        toastRoot.startAnimation(fadeInAnimation);
        // Example: with the default 2000 ms the hide starts 2000 ms after the fade-in begins, and
        // the 600 ms fade-out brings the total to about 2600 ms before the next message.
        handler.postDelayed(hideRunnable, message.durationMillis);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            toastRoot.startAnimation(fadeOutAnimation);
        }
    };

    /**
     * Parcel layout is text, subText, extraInt, payload and duration, and the Parcel constructor
     * must read them in this same order.
     */
    static final class ToastMessage implements Parcelable {
        public static final Creator<ToastMessage> CREATOR = new Creator<ToastMessage>() {
            public final ToastMessage createFromParcel(Parcel p) {
                return new ToastMessage(p);
            }

            public final ToastMessage[] newArray(int size) {
                return new ToastMessage[size];
            }
        };
        final CharSequence text;
        final String subText;
        final int extraInt;
        final Parcelable payload;
        /**
         * Default display time in milliseconds, counted from the start of the fade-in.
         */
        int durationMillis = 2000;

        public ToastMessage(CharSequence message) {
            text = message;
            subText = null;
            extraInt = 0;
            payload = null;
            durationMillis = 2000;
        }

        public ToastMessage(Parcel p) {
            text = p.readString();
            subText = p.readString();
            extraInt = p.readInt();
            // The payload is unmarshalled with ToastMessage's own class loader.
            payload = p.readParcelable(getClass().getClassLoader());
            durationMillis = p.readInt();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // text is flattened to a String, so spans in a CharSequence do not survive a parcel
            // round trip.
            dest.writeString(text.toString());
            dest.writeString(subText);
            dest.writeInt(extraInt);
            dest.writeParcelable(payload, 0);
            dest.writeInt(durationMillis);
        }
    }

}
