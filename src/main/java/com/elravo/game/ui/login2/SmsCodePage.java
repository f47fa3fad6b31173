/*
 * Shows the SMS code page: six one-digit boxes in a horizontal list, a 60-second resend countdown,
 * and back, close and help buttons. onCreateView wires the views and starts the countdown.
 * CodeInputHolder moves input box by box through the CodeInputListener that onCreateView supplies,
 * and its submit joins the boxes into one code and passes it with info.text to
 * config.callback.onSuccess. Back, close and the back key all cancel the countdown and report
 * ApiError 10003 to config.callback.onError. The countdown shares retryView and config.locked with
 * the resend button, which sends a new SMS and restarts the countdown on success.
 */
package com.elravo.game.ui.login2;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.TimeLock;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.SendVerifySmsQuest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.EditorActionHandler;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.login.ListSpacingDecoration;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.GameLoginManager;

public class SmsCodePage extends SceneBase {
    /**
     * countdownTimer is the timer that cancelCountdown stops; it stays null until startCountdown
     * first runs.
     */
    private CountDownTimer countdownTimer;
    /**
     * retryView is the resend button; startCountdown disables it and the timer's onFinish enables
     * it again.
     */
    private TextView retryView;

    @Override
    public final View onCreateView(ViewGroup container) {
        View smsLayout =
                SkinManager.getInstance().getLayout(activity, R.layout.noah_game__mobile_sms,
                        container, false);
        if (smsLayout == null)
            return null;

        TextView title = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_title));
        if (title != null) {
            title.setText(activity.getString(R.string.noah_game__mobile_code_title));
        }

        TextView subtitle = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_subtitle));
        if (subtitle != null) {
            // The subtitle formats info.text into the code tips string.
            subtitle.setText(activity.getString(R.string.noah_game__mobile_code_tips, info.text));
        }
        View back = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__back));
        ViewUtils.expandViewTouchDelegateDp(back, 20);
        back.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                cancelCountdown();
                if (config.callback != null) {
                    // Back reports error code 10003 through the callback, the same code used by
                    // close and by the back key.
                    ApiError error = new ApiError(10003, null);
                    config.callback.onError(error);
                }
            }
        }.setUnShivering());
        View close = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(close, 20);
        close.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                cancelCountdown();
                if (config.callback != null) {
                    ApiError error = new ApiError(10003, null);
                    config.callback.onError(error);
                }
            }
        }.setUnShivering());

        TextView help = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__help));
        SessionState sessionState = SdkContext.getRuntimeConfig();
        // The type is fixed to MOBILE, so the UNKNOWN, TOKEN and MORE check passes and the help
        // url can only come from the MOBILE channel entry of the game config.
        LoginType type = LoginType.MOBILE;
        String url = "";
        if (LoginType.UNKNOWN != type
                && LoginType.TOKEN != type
                && LoginType.MORE != type) {
            if (sessionState.gameConfig != null && sessionState.gameConfig.channels != null
                    && sessionState.gameConfig.channelsByType.get(type) != null) {
                url = sessionState.gameConfig.channelsByType.get(type).helpUrl;
            }
        }
        final String userCenterUrl = url;
        // Without a help url the help view becomes INVISIBLE and keeps its space; otherwise
        // tapping it opens the url in a web page with no callback.
        if (help != null && TextUtils.isEmpty(userCenterUrl)){
            help.setVisibility(View.INVISIBLE);
        }else if (help != null) {
            help.setText(activity.getText(R.string.noah_game__help));

            View.OnClickListener clickListener = new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    GameLoginManager.getInstance().openWebWithCallback(activity, userCenterUrl, null);
                }
            }.setUnShivering();
            help.setOnClickListener(clickListener);
        }

        retryView = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__sms_retry));
        retryView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Resend shows the loading overlay and requests a new SMS for info.text. On
                // success it restarts the 60-second countdown; on error it shows the error reason.
                // Both paths dismiss the overlay first.
                LoadingManager.getInstance().show(activity);
                new SendVerifySmsQuest(info.text).fetchAsync(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                        LoadingManager.getInstance().dismiss();
                        startCountdown();
                    }

                    @Override
                    public void onError(int code, ApiError err) {
                        LoadingManager.getInstance().dismiss();
                        showToast(err.getReason());
                    }
                });
            }
        }.setUnShivering());

        RecyclerView codeList = smsLayout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__mobile_code));
        codeList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        int spacing =
                activity.getResources().
                        getDimensionPixelSize(SkinManager.getInstance().getId(R.dimen.noah_game__margin_15));
        // The spacing decoration is built with 6, the same count of boxes the adapter returns, and
        // margin_15 spacing.
        codeList.addItemDecoration(new ListSpacingDecoration(6, spacing));
        codeList.setAdapter(new CodeInputAdapter(activity, new CodeInputListener() {
            @Override
            public View onNext(int currentPosition) {
                AlerterLog.debug("onNext:" + currentPosition);
                // onNext enables and focuses the child at the given index; getChildAt indexes
                // attached child views, so box position and child index are treated as the same.
                View next = codeList.getChildAt(currentPosition);
                next.setEnabled(true);
                next.requestFocus();
                return next;
            }

            @Override
            public View onDelete(int currentPosition) {
                AlerterLog.debug("onDel:" + currentPosition);
                // onDelete empties the box at the index, resets it to the empty frame drawable,
                // and enables and focuses it so typing can resume there.
                EditText v = (EditText) codeList.getChildAt(currentPosition);
                v.setText("");
                v.setBackgroundResource(R.drawable.noah_game__login_code_frame);
                v.setEnabled(true);
                v.requestFocus();
                return v;
            }

            @Override
            public void submit() {

                // submit walks the boxes in order; the first empty one takes focus, shows the
                // need-code toast and stops without a callback. Boxes holding 1, 2, 3, 4, 5, 6
                // produce the code "123456".
                int childCount = codeList.getChildCount();
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < childCount; i++) {
                    EditText item = (EditText) codeList.getChildAt(i);
                    String num = item.getText().toString();
                    if (TextUtils.isEmpty(num)){
                        item.requestFocus();
                        showToast(activity.getString(R.string.noah_game__mobile_need_code_error));
                        return;
                    }
                    code.append(num);
                }
                if (config.callback != null) {
                    config.callback.onSuccess(info.text, code.toString());
                }
            }
        }));

        startCountdown();
        return smsLayout;
    }

    /**
     * Disables retryView and runs a 60-second timer that ticks each second; each tick shows the
     * remaining whole seconds, so 42,500 ms left shows 42.
     */
    final void startCountdown() {
        retryView.setEnabled(false);
        countdownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (retryView != null) {
                    String sec = "" + (millisUntilFinished / 1000);
                    String value = activity.getString(R.string.noah_game__mobile_code_retry_tips, sec);
                    retryView.setTextColor(SkinManager.getInstance().
                            getColor(R.color.noah_game__uc_inputbox_countdown));
                    retryView.setText(value);
                }
            }

            @Override
            public void onFinish() {
                AlerterLog.debug("onFinish");
                if (retryView != null) {
                    // The end of the countdown clears locked, turns the retry text back into a
                    // request prompt and enables it.
                    config.locked = false;
                    retryView.setEnabled(true);
                    retryView.setTextColor(SkinManager.getInstance().
                            getColor(R.color.noah_game__login_edit));
                    retryView.setText(activity.getString(R.string.noah_game__mobile_code_request_tips));
                }
            }
        };
        countdownTimer.start();
    }

    /**
     * onFinish is called by hand after cancel, so the retry view and locked are reset just as
     * when the timer runs out. Does nothing if no timer was started.
     */
    final void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.onFinish();
        }
    }

    @Override
    public final void onDestroy() {
        cancelCountdown();
    }

    /**
     * Handles the back key like back and close: it cancels the countdown, reports error 10003, and
     * returns true so the key counts as handled.
     */
    @Override
    public final boolean onBackPressed() {
        cancelCountdown();
        if (config.callback != null) {
            ApiError error = new ApiError(10003, null);
            config.callback.onError(error);
        }
        return true;
    }

    /**
     * Wraps one code box, which is the item view itself, and handles typing, deletion and submit
     * for it. currentPosition follows the focused box's tag. Each digit or delete moves focus to a
     * neighbouring box through the listener and disables this box as focus leaves it.
     */
    static final class CodeInputHolder extends RecyclerView.ViewHolder {
        EditText codeEdit;
        int currentPosition = 0;
        private CodeInputListener listener;
        /**
         * Set as the box's editor action listener and also called when the sixth digit is typed;
         * it forwards to the listener's submit when a listener is present.
         */
        private EditorActionHandler submitListener = new EditorActionHandler() {
            @Override
            public void submit() {
                if (listener != null) {
                    listener.submit();
                }
            }
        };

        public CodeInputHolder(View itemView, CodeInputListener listener) {
            super(itemView);
            this.listener = listener;
            codeEdit = (EditText) itemView;
            codeEdit.setOnEditorActionListener(submitListener);
            codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The tag is the adapter position set in onBindViewHolder, so focus
                        // decides which index the key and text handlers act on.
                        currentPosition = (Integer) v.getTag();
                        AlerterLog.debug("onFocusChange:currentPosition:" + currentPosition);
                    }
                }
            });
            codeEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    AlerterLog.debug("onKey:" + keyCode + ",currentPosition:" + currentPosition);
                    // While TimeLock.lock() returns true the key is left to default handling. Box
                    // 0 has no box before it, so keys there also fall through.
                    if (TimeLock.lock())
                        return false;
                    if (currentPosition == 0) {
                        return false;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (listener != null) {
                            // on the filled last box, delete clears it in place instead of moving back
                            boolean firstDel =
                                    codeEdit.getText().toString().length() > 0
                                            && currentPosition == 5;
                            // On box 5 holding a digit, delete clears box 5 and stays there; on
                            // box 3, delete moves to box 2, clears it and disables box 3.
                            int next = firstDel ? currentPosition : currentPosition - 1;
                            currentPosition = next;
                            AlerterLog.debug("onKey, del:" + currentPosition);
                            listener.onDelete(currentPosition);
                            if (!firstDel) {
                                codeEdit.setEnabled(false);
                            }
                        }
                        // Delete is consumed here, so it never edits the box's own text directly.
                        return true;
                    }
                    return false;
                }
            });

            codeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null || s.length() == 0) {
                        return;
                    }
                    AlerterLog.debug("afterTextChanged: mCurrentPosition=" + currentPosition);
                    // One character marks the box as filled. On the last box (5) it submits;
                    // otherwise it clears focus, moves to the next index and disables this box, so
                    // typing in box 2 focuses box 3. Trimming a longer entry to its last digit
                    // re-enters this watcher with length 1, which then advances the same way.
                    if (s.length() == 1) {
                        codeEdit.setBackgroundResource(R.drawable.noah_game__login_code_frame_enter);
                        if (currentPosition == 5) {
                            submitListener.submit();
                            return;
                        }
                        codeEdit.clearFocus();
                        if (listener != null) {
                            listener.onNext(++currentPosition);
                        }

                        codeEdit.setEnabled(false);
                    } else if (s.length() == 0) {
                        codeEdit.setBackgroundResource(R.drawable.noah_game__login_code_frame);
                    } else {
                        // keep only the last typed digit
                        codeEdit.setText(String.valueOf(s.charAt(s.length() - 1)));
                    }
                }
            });
        }

    }

    /**
     * Callbacks from a box holder to the page: onNext and onDelete take the target index and
     * return the view they focused, and submit collects the code.
     */
    interface CodeInputListener {
        View onNext(int currentPosition);

        View onDelete(int currentPosition);

        void submit();
    }

    /**
     * Serves a fixed six boxes, all sharing the page's listener.
     */
    static final class CodeInputAdapter extends RecyclerView.Adapter {

        private Context context;
        private CodeInputListener listener;

        public CodeInputAdapter(Context context, CodeInputListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return 6;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CodeInputHolder item = (CodeInputHolder) holder;
            // Each box is tagged with its position for the focus listener. The box whose holder's
            // currentPosition matches is enabled and focused; since currentPosition starts at 0,
            // on first bind only box 0 matches.
            item.codeEdit.setTag(position);
            if (item.currentPosition == position) {
                item.codeEdit.setEnabled(true);
                item.codeEdit.requestFocus();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    SkinManager.getInstance().getLayout(context,
                            R.layout.noah_game__mobile_sms_item, parent, false);
            return new CodeInputHolder(view, listener);
        }
    }
}
