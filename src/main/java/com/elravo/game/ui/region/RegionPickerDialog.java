/*
 * Shows a bottom-anchored list of regions and reports the chosen one through
 * OnRegionSelectedListener. The constructor surrounds the countries with blank entries,
 * paddingCount at each end, so the first and last real regions can reach the selection row.
 * currentPosition is the adapter index of the first visible row, and selectedPosition
 * (currentPosition + paddingCount) is the entry named in the selected label. Scrolling keeps both
 * in step, and confirm dismisses the dialog before passing currentPosition and the entry at
 * selectedPosition to the listener.
 */
package com.elravo.game.ui.region;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.WindowUtils;

import java.util.ArrayList;

public final class RegionPickerDialog extends Dialog {
    private ArrayList<Country> regions;
    private RecyclerView regionList;
    private TextView confirmButton;
    private TextView selectedLabel;

    private int currentPosition;
    private int selectedPosition;

    /**
     * Static, so it is shared by every instance and overwritten by each constructor call.
     */
    private static int paddingCount = 2;
    private OnRegionSelectedListener listener;

    public RegionPickerDialog(Context context, int currentPosition, ArrayList<Country> countries,
                              OnRegionSelectedListener listener) {
        super(context);
        this.selectedPosition = RegionPickerDialog.paddingCount;
        setCancelable(true);
        // Two blank rows in landscape, three otherwise.
        paddingCount = (WindowUtils.isLandscape(context)) ? 2 : 3;
        this.listener = listener;
        // 数据
        regions = new ArrayList<>();
        // Blank entries before and after the real ones. For example, three countries in portrait
        // give 3+3+3 = 9 rows, with the real ones at rows 3..5.
        for (int i = 0; i < paddingCount; i++) {
            regions.add(new Country("",""));
        }
        regions.addAll(countries);
        for (int i = 0; i < paddingCount; i++) {
            regions.add(new Country("",""));
        }

        this.currentPosition = currentPosition;
        // Maps the caller's index into the padded list: index 1 with padding 3 selects row 4,
        // which is countries[1].
        this.selectedPosition = this.currentPosition + RegionPickerDialog.paddingCount;
        AlerterLog.debug("currentPosition:"+this.currentPosition+", selectedPosition:"+ selectedPosition);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // 透明背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 取消标题，需要在setContentView前调用
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 沉浸式
            WindowUtils.applyImmersiveMode(window);
            // 显示在底部
            window.setGravity(Gravity.BOTTOM);
            // 宽度铺满，高度取面板高度
            int height = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__lvu_region_panel_height) - 2;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        View dialogView = SkinManager.getInstance().getLayout(getContext(), R.layout.noah_game__lvu_region_picker, null, false);
        setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        regionList = (RecyclerView) dialogView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_region));
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        regionList.setLayoutManager(manager);

        confirmButton = (TextView) dialogView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_region_confirm));

        selectedLabel = (TextView) dialogView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_region_selected));
        // The label starts on the entry for the incoming index, before any scroll event arrives.
        selectedLabel.setText(regions.get(selectedPosition).name);
        confirmButton.setText(SkinManager.getInstance().getId(R.string.noah_game__lvu_confirm));

        regionList.setAdapter(new RegionAdapter(getContext(), regions));

        regionList.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, recomputes the selected entry and asks the list to
                // smooth-scroll to currentPosition.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    selectedPosition = currentPosition + paddingCount;
                    recyclerView.smoothScrollToPosition(currentPosition);
                    AlerterLog.debug("onScrollStateChanged,currentPosition:"+currentPosition+",selectedPosition:"+ selectedPosition);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the adapter position of the first attached child as currentPosition. The
                // label changes only when that position changes, naming the entry paddingCount
                // rows further down.
                View childAt = recyclerView.getChildAt(0);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int position = params.getViewAdapterPosition();
                AlerterLog.debug("position:"+position+",currentPosition:"+currentPosition);
                if(position != currentPosition){
                    currentPosition = position;
                    selectedPosition = currentPosition + paddingCount;
                    selectedLabel.setText(regions.get(selectedPosition).name);
                }
            }
        });

        regionList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // When a hover pointer leaves the list it is scrolled back to currentPosition.
                // Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    regionList.smoothScrollToPosition(currentPosition);
                    AlerterLog.debug("smoothScrollToPosition:"+currentPosition);
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                // currentPosition equals the country's index in the unpadded list passed to the
                // constructor, so the caller can store it as its own index.
                dismiss();
                if(listener != null){
                    listener.onRegionSelected(currentPosition, regions.get(selectedPosition));
                }
            }
        }.setUnShivering());
        // The initial jump to the incoming index matches currentPosition, which the constructor
        // set from the same value.
        regionList.scrollToPosition(currentPosition);
    }

    @Override
    public void show() {
        // The alt-focusable setting wraps both super.show and the immersive-mode call, and is
        // cleared only after both.
        WindowUtils.setAltFocusable(getWindow());
        super.show();
        WindowUtils.applyImmersiveMode(getWindow());
        WindowUtils.clearAltFocusable(getWindow());
    }

    public static final class RegionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public RegionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__lvu_pop_title));
        }
    }

    /**
     * Binds each padded entry's name to a row, so the padding rows show an empty title.
     */
    public static final class RegionAdapter extends RecyclerView.Adapter {

        private ArrayList<Country> regions;

        private Context context;

        public RegionAdapter(Context context, ArrayList<Country> regions) {
            this.regions = regions;
            this.context = context;
        }


        @Override
        public int getItemCount() {
            return regions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegionViewHolder recycleHolder = (RegionViewHolder)holder;
            Country country = regions.get(position);
            recycleHolder.titleView.setText(country.name);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = SkinManager.getInstance().getLayout(context, R.layout.noah_game__lvu_region_item, parent, false);
            return new RegionViewHolder(view);
        }
    }


    /**
     * position is the first visible adapter index, which is also the country's index in the list
     * given to the dialog.
     */
    public interface OnRegionSelectedListener {

        void onRegionSelected(int position, Country country);

    }
}
