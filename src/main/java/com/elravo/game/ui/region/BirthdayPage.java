/*
 * Collects a region and a birth month and year, then hands them back to the hosting activity.
 * onCreateView preselects the first entry of the runtime config's loginItems and lays out two date
 * fields in an order that depends on the current language. DateFieldWatcher caps each field's
 * length and moves focus forward when a field is full. The confirm button checks the date against
 * the current calendar and shows a highlighted confirmation dialog; confirming there finishes the
 * activity with result -1 (Activity.RESULT_OK) and the extras "birthday" and "iso_code". The close
 * button and the back key finish it with RESULT_CANCELED, while updateRegionText and the picker
 * callback share selectedCountry and selectedIndex.
 */
package com.elravo.game.ui.region;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthdayPage extends SceneBase {

    private View dateContainer;
    private EditText monthInput;
    private EditText yearInput;
    private TextView regionView;

    /**
     * Region whose ISO code is returned. It is set from loginItems at selectedIndex on create and
     * replaced by the picker callback, and the confirm button shows the location tip instead of
     * validating while it is null.
     */
    Country selectedCountry;
    // 月份是否显示在年月中第一位
    private boolean monthFirst = true;

    /**
     * One watcher per date field, added in on-screen order by addWatcher.
     */
    private ArrayList<DateFieldWatcher> dateWatchers = new ArrayList<>();

    /**
     * Index into loginItems of the chosen region. It starts at 0, so the first entry is
     * preselected, and it is passed to RegionPickerDialog so the picker opens on the current
     * choice.
     */
    int selectedIndex = 0;

    /**
     * Registers a watcher on currentInput that hands focus to nextInput once maxLength characters
     * are typed; pass null as nextInput for the last field.
     */
    private void addWatcher(EditText previousInput, EditText currentInput, EditText nextInput, int maxLength) {
        DateFieldWatcher onTextChangedListener = new DateFieldWatcher(previousInput, currentInput, nextInput, maxLength);
        dateWatchers.add(onTextChangedListener);
        currentInput.addTextChangedListener(onTextChangedListener);
    }

    /**
     * Inflates the skinned layout, wires close, region, date fields and confirm, and returns the
     * root view.
     */
    @Override
    public final View onCreateView(ViewGroup container) {
        View result = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__lvu_person_info, container, false);

        //地区
        this.regionView = (TextView) result.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_region));

        // 关闭
        View close = result.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_close));
        // The close view may be absent from the skinned layout, so its listener is only attached
        // when it is found.
        if (close != null) {
            close.setOnClickListener(new CustomClickListener() {
                @Override
                public final void onCustomClick(View v) {
                    cancel();
                }
            }.setUnShivering());
        }


        // This must come before updateRegionText, which reads selectedCountry.name. An empty
        // loginItems list makes this get throw.
        selectedCountry = SdkContext.getRuntimeConfig().loginItems.get(selectedIndex);
        updateRegionText();


        //日期
        this.dateContainer = result.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_date));
        EditText month = (EditText) result.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_date_month));
        EditText day = (EditText) result.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_date_year));

        // The two layout fields are positional slots, and the variable day holds the view with the
        // date_year id. For Chinese and Japanese the date_month slot holds the year; otherwise it
        // holds the month. Watchers are chained in that on-screen order.
        switch (SdkContext.getInstance().getCurrentLanguage()) {
            case ZH_CN:
            case ZH_HK:
            case ZH_TW:
            case JA: {
                // 月份显示在年月中第二位
                this.monthFirst = false;
                this.yearInput = month;
                this.monthInput = day;
                // Year first: after 4 characters focus moves to the month field, which is last and
                // keeps focus when full.
                addWatcher(null, yearInput, monthInput, 4);
                addWatcher(yearInput, monthInput, null,2);
            }
            break;
            default: {
                // 月份显示在年月中第一位
                this.monthFirst = true;
                this.yearInput = day;
                this.monthInput = month;
                // Month first: after 2 characters focus moves to the year field, which is last.
                addWatcher(null, monthInput, yearInput,2);
                addWatcher(monthInput, yearInput, null, 4);
            }
            break;
        }

        // Hints are set after the switch because only then is it known which view is the year.
        yearInput.setHint(activity.getString(R.string.noah_game__year_hint));
        monthInput.setHint(activity.getString(R.string.noah_game__month_hint));

        // 确认
        View positive = result.findViewById(SkinManager.getInstance().getId(R.id.noah_game__positive_button));
        GameUtils.applyBackground(positive.getBackground(), positive, 0x44CCCCCC);
        // Checks run in a fixed order, and each failure shows the same date tip and stops. The
        // region must be chosen, the month must parse and lie in 1..12, and the year must parse
        // and lie within the last 100 years including the current one. In the current year the
        // month may not be later than now. A field whose text does not parse, including an empty
        // one, is cleared.
        positive.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                if(selectedCountry != null){

                    // Any other exception thrown while formatting or building the dialog also ends
                    // in the date tip.
                    try {
                        String monthStr = monthInput.getText().toString();
                        String yearStr = yearInput.getText().toString();
                        int month;
                        int year;
                        try {
                            month = Integer.parseInt(monthStr);
                        } catch (Exception e) {
                            monthInput.setText("");
                            showToast(activity.getString(R.string.noah_game__lvu_date_tips));
                            return;
                        }
                        if(month >12 || month <= 0){
                            showToast(activity.getString(R.string.noah_game__lvu_date_tips));
                            return ;
                        }
                        try {
                            year = Integer.parseInt(yearStr);
                        } catch (Exception e) {
                            yearInput.setText("");
                            showToast(activity.getString(R.string.noah_game__lvu_date_tips));
                            return;
                        }

                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR);
                        // With current year Y, years Y-100 through Y pass, while Y+1 and Y-101
                        // fail.
                        if(currentYear <year || year < currentYear - 100){
                            showToast(activity.getString(R.string.noah_game__lvu_date_tips));
                            return;
                        }
                        if(currentYear == year){
                            // Calendar.MONTH is zero-based, hence +1. A month later than the
                            // current one in the current year would be a future date.
                            int currentMonth = calendar.get(Calendar.MONTH) +1;
                            if(currentMonth <month){
                                showToast(activity.getString(R.string.noah_game__lvu_date_tips));
                                return;
                            }
                        }

                        // Zero-pads single-digit months, so 3 becomes "03" and 11 stays "11". The
                        // year is used as typed (yearStr), not as the parsed number.
                        String formatMonth = month < 10? "0"+month : String.valueOf(month);
                        // 按界面顺序显示的日期
                        final String formatDisplayDate;
                        // The dialog shows the date in the same order as the fields: month 3 with
                        // year text Y gives "03-Y" month-first and "Y-03" otherwise.
                        if(monthFirst){
                            formatDisplayDate = String.format(activity.getResources().getConfiguration().locale, "%s-%s", formatMonth, yearStr);
                        }else {
                            formatDisplayDate = String.format(activity.getResources().getConfiguration().locale, "%s-%s", yearStr, formatMonth);
                        }
                        // The returned birthday is month-first whatever the language, so the
                        // receiver always gets MM-year.
                        final String formatMonthYear = String.format(activity.getResources().getConfiguration().locale, "%s-%s", formatMonth, yearStr);

                        String tips = activity.getString(R.string.noah_game__lvu_date_confirm_tips, selectedCountry.name,formatDisplayDate);
                        CharSequence msg;

                        int tipsColor = SkinManager.getInstance().getColor(R.color.noah_game__popup_text_highlight);
                        // Colors the first occurrence of the country name and of the display date
                        // in the tip. An empty tip is routed to the catch on purpose. A keyword
                        // missing from the tip makes indexOf return -1, so setSpan throws and the
                        // same plain-text fallback is used.
                        try {
                            int[] colors = new int[]{tipsColor, tipsColor};
                            String[] keywords = new String[]{selectedCountry.name, formatDisplayDate};
                            if (TextUtils.isEmpty(tips)) {
                                throw new Exception("error!");
                            }
                            SpannableString spannable = new SpannableString(tips);
                            for (int index = 0; index < 2; index++) {
                                String keyword = keywords[index];
                                ForegroundColorSpan span = new ForegroundColorSpan(colors[index]);
                                int start = tips.indexOf(keyword);
                                spannable.setSpan(span, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            msg = spannable;
                        } catch (Exception e) {
                            AlerterLog.logException(e);
                            msg = tips;
                        }
                        //弹窗
                        String positiveStr = activity.getString(R.string.noah_game__lvu_cancel);
                        String negativeStr = activity.getString(R.string.noah_game__lvu_confirm);
                        Alerter.Builder.dialogWithTwoButtons(activity, msg,
                                negativeStr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Returns the month-first birthday and the selected ISO
                                        // code, then finishes the activity. Nothing is returned
                                        // unless the user confirms here.
                                        Intent intent = new Intent();
                                        intent.putExtra("birthday",formatMonthYear);
                                        intent.putExtra("iso_code",selectedCountry.isoCode);
                                        activity.setResult(-1, intent);
                                        activity.finish();
                                    }
                                }, positiveStr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();

                    } catch (Exception e) {
                        showToast(activity.getString(R.string.noah_game__lvu_date_tips));
                    }
                } else{
                    showToast(activity.getString(R.string.noah_game__lvu_location_tips));
                }
            }
        }.setUnShivering());
        return result;
    }

    /**
     * Back ends the page the same way the close button does, and reports the key as handled.
     */
    @Override
    public final boolean onBackPressed() {
        cancel();
        return true;
    }

    /**
     * Finishes with RESULT_CANCELED and an intent without extras, so the caller receives neither
     * birthday nor region.
     */
    private void cancel() {
        // 终止生成个人信息，直接返回
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    /**
     * Caps a field at maxLength and moves focus to nextInput once the field becomes full.
     * onTextChanged flags edits that did not make the text longer as deleting, and
     * afterTextChanged acts only on growing edits. Because of this, deleting inside a full field
     * does not push focus away.
     */
    static final class DateFieldWatcher implements TextWatcher {
        EditText currentInput;
        EditText nextInput;
        EditText previousInput;
        int maxLength;
        /**
         * Text length after the previous edit, starting at 0 and compared by onTextChanged to
         * detect deletion.
         */
        private int lastLength;
        private boolean deleting = false;


        public DateFieldWatcher(EditText previousInput, EditText currentInput, EditText nextInput, int maxLength) {
            this.previousInput = previousInput;
            this.currentInput = currentInput;
            this.nextInput = nextInput;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Equal length also counts as deleting, so a same-length replacement neither clips nor
            // moves focus.
            deleting = s.length() <= lastLength;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Updated before the checks so the next onTextChanged compares against this edit's
            // length.
            lastLength = currentInput.getText().length();
            if(!deleting){
                if(lastLength > maxLength){
                    // A paste past the limit is cut, so "12345" in a 4-character field becomes
                    // "1234". The setText re-enters this watcher with length 4 against a
                    // lastLength of 5, so that pass counts as deleting and focus stays put.
                    currentInput.setText(s.subSequence(0, maxLength));
                    currentInput.setSelection(maxLength);
                } else if (lastLength == maxLength && nextInput != null) {
                    currentInput.clearFocus();
                    nextInput.requestFocus();
                    nextInput.setSelection(nextInput.getText().length());
                }
            }
        }
    }


    /**
     * Shows the select-region label followed by the highlighted country name, and makes the view
     * open RegionPickerDialog at selectedIndex. The picker callback stores the new country and
     * index and calls this method again to refresh the text. If highlighting throws, the same text
     * is shown plain with the same click behavior. Does nothing when the region view is absent,
     * and needs selectedCountry to be non-null.
     */
    final void updateRegionText(){
        if(this.regionView != null){
            String prefix = activity.getString(R.string.noah_game__lvu_select_region);
            String suffix = selectedCountry.name;
            String tips = prefix + " " + suffix;
            int tipsColor = SkinManager.getInstance().getColor(R.color.noah_game__popup_text_highlight);

            CharSequence msg;
            try {
                msg = GameUtils.highlightKeywords(tips,  new int[]{tipsColor},   new String[]{suffix});
                regionView.setText(msg);
                regionView.setMovementMethod(LinkMovementMethod.getInstance());
                regionView.setOnClickListener(new CustomClickListener() {
                    @Override
                    public final void onCustomClick(View v) {
                        // Hides the soft keyboard left by the date fields before the bottom picker
                        // opens.
                        GameUtils.hideKeyboard(activity);
                        RegionPickerDialog regionPickerDialog = new RegionPickerDialog(activity, selectedIndex,
                                SdkContext.getRuntimeConfig().loginItems,
                                new RegionPickerDialog.OnRegionSelectedListener() {
                            @Override
                            public void onRegionSelected(int position, Country country) {
                                AlerterLog.debug("index:"+position+", country:"+country.name);
                                selectedCountry = country;
                                selectedIndex = position;
                                updateRegionText();
                            }
                        });
                        regionPickerDialog.show();

                    }
                }.setUnShivering());
            } catch (Exception e) {
                regionView.setText(tips);
                regionView.setOnClickListener(new CustomClickListener() {
                    @Override
                    public final void onCustomClick(View v) {
                        GameUtils.hideKeyboard(activity);

                        RegionPickerDialog regionPickerDialog = new RegionPickerDialog(activity, selectedIndex,
                                SdkContext.getRuntimeConfig().loginItems,
                                new RegionPickerDialog.OnRegionSelectedListener() {
                                    @Override
                                    public void onRegionSelected(int position, Country country) {
                                        AlerterLog.debug("index:"+position+", country:"+country.name);
                                        selectedCountry = country;
                                        selectedIndex = position;
                                        updateRegionText();
                                    }
                                });
                        regionPickerDialog.show();
                    }
                }.setUnShivering());
            }

        }
    }
}
