/*
 * The page takes a six-digit SMS verification code and hands it, with info.text, to
 * config.callback. The code is typed into six single-character boxes in a horizontal RecyclerView.
 * Each CodeViewHolder moves focus forward after a character and back on delete through the page's
 * CodeInputListener. Filling the sixth box or pressing the IME done key joins every box's text and
 * submits it. A 60-second countdown disables the resend button from page entry and after each
 * successful resend. Leaving by back key or back button cancels the countdown and reports
 * cancellation code 10003.
 */
package com.elravo.game.ui.usercenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elravo.game.ui.EditorActionHandler;
import com.elravo.game.ui.login.ListSpacingDecoration;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.WindowUtils;

public class MobileSmsPage extends SceneBase {
  /* *************************************************************************************************************
   *                                                  计数器
   * ************************************************************************************************************/
  private CountDownTimer countDownTimer;
  /**
   * Null until onCreateView finds it, which is why the timer callbacks check it before touching
   * it.
   */
  private TextView sendCodeButton;

  /**
   * Disables the resend button and starts a new 60-second timer that ticks once per second; the
   * button stays disabled until onFinish runs.
   */
  final void startCountdown() {
    sendCodeButton.setEnabled(false);
    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (sendCodeButton != null) {
          // Integer division turns the remaining time into whole seconds, so 59500 ms shows as 59.
          String tips = activity.getString(R.string.noah_game__mobile_code_retry_tips, millisUntilFinished / 1000 + "");
          // 倒计时颜色
          sendCodeButton.setTextColor(SkinManager.getInstance().getColor(R.color.noah_game__uc_inputbox_countdown));
          sendCodeButton.setText(tips);
        }
      }

      @Override
      public void onFinish() {
        if (sendCodeButton != null) {
          // Because cancelCountdown calls onFinish directly, this reset of config.locked and of
          // the button's colour, text and enabled state also happens on cancel.
          config.locked = false;
          sendCodeButton.setEnabled(true);
          sendCodeButton.setTextColor(SkinManager.getInstance().getColor(R.color.noah_game__inputbox_send));
          sendCodeButton.setText(activity.getString(R.string.noah_game__mobile_code_request_tips));
        }
      }
    };
    countDownTimer.start();
  }

  /**
   * CountDownTimer.cancel does not call onFinish, so it is called by hand to restore the button
   * and clear config.locked; without a timer nothing happens.
   */
  final void cancelCountdown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer.onFinish();
    }
  }

  /* *************************************************************************************************************
   *                                              UI 组件管理
   * ************************************************************************************************************/
  @Override
  public final View onCreateView(ViewGroup container) {
    // The skinned layout may be null; then no view is set up, no countdown starts and null is
    // returned.
    View contentView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__uc_mobile_sms, container, false);
    if (contentView != null) {
      TextView pageTitle = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title));
      pageTitle.setText(activity.getString(R.string.noah_game__mobile_title));
      ImageView back = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_back));
      // Enlarges the back icon's touch area by 20 dp on each side.
      ViewUtils.expandViewTouchDelegateDp(back, 20);
      back.setOnClickListener(
              new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                  // Same exit path as onBackPressed: stop the timer, then report cancellation with
                  // code 10003.
                  cancelCountdown();
                  // 取消回调
                  if (null != config.callback) {
                    config.callback.onError(new ApiError(10003, null));
                  }
                }
              }.setUnShivering()
      );
      TextView logTitle = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_subtitle));
      if (logTitle != null) {
        // The subtitle puts info.text into the code prompt; the same value is the target of the
        // resend request and is returned with the code.
        String tips = activity.getString(R.string.noah_game__mobile_code_tips, info.text);
        logTitle.setText(tips);
      }
      sendCodeButton = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__sms_retry));
      sendCodeButton.setOnClickListener(
              new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                  // The loading indicator is dismissed in both result paths, so every request
                  // closes it.
                  LoadingManager.getInstance().show(activity);
                  new SendVerifySmsQuest(info.text).fetchAsync(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                      LoadingManager.getInstance().dismiss();
                      // The countdown restarts only after the server accepts the resend; failures
                      // leave the button enabled.
                      startCountdown();
                    }

                    @Override
                    public void onError(int code, ApiError error) {
                      LoadingManager.getInstance().dismiss();
                      // Logout errors go to the manager; other errors show their reason as a
                      // toast, and errors with no reason are dropped silently.
                      if (error != null && error.isLogout()) {
                        manager.onError(error);
                      } else {
                        if (error != null && !TextUtils.isEmpty(error.getReason())) {
                          showToast(error.getReason());
                        }
                      }
                    }
                  });
                }
              }.setUnShivering()
      );
      // 设置验证码输入列表
      RecyclerView codeList = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__mobile_code));
      codeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
      boolean isLand = WindowUtils.isLandscape(activity);

      // The gap between boxes is margin_15 in landscape and margin_7 in portrait; the 6 given to
      // the decoration matches the adapter's fixed item count.
      int horizontalSpace = activity.getResources().getDimensionPixelSize(SkinManager.getInstance()
              .getId(isLand ? R.dimen.noah_game__margin_15 : R.dimen.noah_game__margin_7));
      codeList.addItemDecoration(new ListSpacingDecoration(6, horizontalSpace));
      // 验证码输入回调
      CodeInputListener listener = new CodeInputListener() {
        @Override
        public View onDelete(int position) {
          // Clears the box at the given index, gives it back the empty frame, and re-enables and
          // focuses it so the next character lands there.
          AlerterLog.debug("onDel:" + position);
          // Treats the child index as the adapter position, which holds only while the
          // RecyclerView's children are in adapter order.
          EditText editText = (EditText) codeList.getChildAt(position);
          editText.setText("");
          editText.setBackgroundResource(R.drawable.noah_game__login_code_frame);
          // 找到这个位置的输入框,获取焦点
          editText.setEnabled(true);
          editText.requestFocus();
          return editText;
        }

        @Override
        public View getViewAt(int position) {
          AlerterLog.debug("onNext:" + position);
          // Enables and focuses the next box; the calling holder disables its own box afterwards,
          // so only one box takes input at a time.
          View editText = codeList.getChildAt(position);
          // 设置获得焦点后输入有效
          editText.setEnabled(true);
          // 找到这个位置的输入框,获取焦点
          editText.requestFocus();
          return editText;
        }

        @Override
        public void onSubmit() {
          // Joins the boxes in child order; the first empty box gets focus and a toast, and
          // nothing is submitted. For boxes 1,2,(empty),4,5,6 it stops at index 2.
          int itemCount = codeList.getChildCount();
          StringBuilder stringBuilder = new StringBuilder();
          for (int i = 0; i < itemCount; i++) {
            EditText editText = (EditText) codeList.getChildAt(i);
            String code = editText.getText().toString();
            if (TextUtils.isEmpty(code)) {
              editText.requestFocus();
              // 验证码为必填项
              showToast(activity.getString(R.string.noah_game__mobile_need_code_error));
              return;
            }
            stringBuilder.append(code);
          }
          if (config.callback != null) {
            // For boxes 1 to 6 holding 1,2,3,4,5,6 the callback receives info.text and "123456".
            config.callback.onSuccess(info.text, stringBuilder.toString());
          }
        }
      };
      codeList.setAdapter(new CodeAdapter(activity, listener));
      // 进入页面时开始倒计时
      startCountdown();
    }
    return contentView;
  }

  @Override
  public void onDestroy() {
    // Stops the timer so it does not tick after the page is gone; the manual onFinish also clears
    // config.locked.
    cancelCountdown();
  }

  @Override
  public final boolean onBackPressed() {
    // Returns true so the back key is consumed here rather than passed on.
    cancelCountdown();
    if (config.callback != null) {
      config.callback.onError(new ApiError(10003, null));
    }
    return true;
  }

  /* *************************************************************************************************************
   *                                              输入列表UI管理 & 部分逻辑
   * ************************************************************************************************************/
  interface CodeInputListener {

    /**
     * Clears and focuses the box at the given index and returns it.
     */
    View onDelete(int from);

    /**
     * Enables and focuses the box at the given index and returns it.
     */
    View getViewAt(int from);

    /**
     * Collects all boxes and reports the code, or points at the first empty box.
     */
    void onSubmit();
  }

  /**
   * Binds exactly six code boxes; every holder shares the page's listener.
   */
  static final class CodeAdapter extends RecyclerView.Adapter {
    private Context context;
    private CodeInputListener listener;

    public CodeAdapter(Context context, CodeInputListener listener) {
      this.context = context;
      this.listener = listener;
    }

    @Override
    public int getItemCount() {
      // Fixed at six; the holder's checks for index 5 as the last box depend on this count.
      return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View codeItem = SkinManager.getInstance().getLayout(context, R.layout.noah_game__mobile_sms_item, parent, false);
      return new CodeViewHolder(codeItem, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      CodeViewHolder codeViewHolder = (CodeViewHolder) holder;
      // The position is stored as the tag so the focus listener can read it back as an Integer.
      codeViewHolder.codeEditText.setTag(position);
      // selectedIndex starts at 0 in each holder, so on first bind only the holder at position 0
      // is enabled and focused.
      if (codeViewHolder.selectedIndex == position) {
        // 当前位置的输入框获取焦点
        codeViewHolder.codeEditText.setEnabled(true);
        codeViewHolder.codeEditText.requestFocus();
      }

    }
  }

  /**
   * Wraps one code box; selectedIndex is this holder's idea of the current box, set from the tag
   * on focus and advanced on input.
   */
  static final class CodeViewHolder extends RecyclerView.ViewHolder {

    EditText codeEditText;
    private int selectedIndex = 0;
    private CodeInputListener listener;
    /**
     * submit() and the IME done action both end in listener.onSubmit; returning false lets the
     * editor still run its default done handling.
     */
    private EditorActionHandler codeInputCallback = new EditorActionHandler() {
      @Override
      public void submit() {
        if (listener != null) {
          listener.onSubmit();
        }
      }

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          AlerterLog.debug("onEditorAction:IME_ACTION_DONE");
          if (listener != null) {
            listener.onSubmit();
          }
        }
        return false;
      }
    };

    public CodeViewHolder(View itemView, final CodeInputListener listener) {
      super(itemView);
      this.listener = listener;
      // The item layout's root must be an EditText, or this cast throws.
      codeEditText = (EditText) itemView;
      codeEditText.setOnEditorActionListener(codeInputCallback);
      codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            // Ties the holder's index to the position of the box that just gained focus.
            selectedIndex = (Integer) v.getTag();
            AlerterLog.debug("onFocusChange:currentPosition:" + selectedIndex);
          }
        }
      });
      codeEditText.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
          AlerterLog.debug("onKey:" + keyCode + ",currentPosition:" + selectedIndex);
          // 如果连点两次,直接返回
          if (TimeLock.lock()) {
            return false;
          }
          // In the first box keys are not intercepted, so delete just edits that box's own text.
          if (selectedIndex == 0) {
            return false;
          }
          if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (listener != null) {
              // A delete in the last box while it holds a character clears that same box (index
              // stays 5) and leaves it enabled. Otherwise it steps back one box: at index 3,
              // onDelete(2) clears and focuses box 2 and this box is disabled.
              boolean isLast = codeEditText.getText().toString().length() > 0 && selectedIndex == 5;
              selectedIndex = (isLast) ? selectedIndex : selectedIndex - 1;
              AlerterLog.debug("onKey, del:" + selectedIndex);
              listener.onDelete(selectedIndex);
              if (isLast) {
                return true;
              }
              codeEditText.setEnabled(false);
            }
            // DEL is consumed so the EditText does not also delete its own text.
            return true;
          }
          return false;
        }
      });
      codeEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
          // 如果为空,退出
          if (editable == null || editable.length() == 0) {
            return;
          }
          // 进入下一个输入框
          AlerterLog.debug("afterTextChanged: mCurrentPosition=" + selectedIndex);
          // One character marks the box filled; in box 5 it submits at once, otherwise the index
          // moves on, for example from 2 to 3, the next box is focused and this box is disabled.
          // Text of two or more characters changes nothing here.
          if (editable.length() == 1) {
            // 有效输入后,可以匹配.
            codeEditText.setBackgroundResource(R.drawable.noah_game__login_code_frame_enter);
            if (selectedIndex == 5) {
              codeInputCallback.submit();
              // 直接回调
            } else {
              codeEditText.clearFocus();
              if (listener != null) {
                // 输入成功后,取下一个输入框,并获取焦点
                selectedIndex++;
                listener.getViewAt(selectedIndex);
              }
              codeEditText.setEnabled(false);
            }
            return;
          }
          if (editable.length() == 0) {
            codeEditText.setBackgroundResource(R.drawable.noah_game__login_code_frame);
          }
        }
      });
    }
  }
}
