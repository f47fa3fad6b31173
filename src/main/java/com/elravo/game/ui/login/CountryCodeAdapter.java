/*
 * Lists country dialing codes and reports the tapped one to a CountryCodeListener. Each holder
 * gets one click listener when it is created. onBindViewHolder stores the row's position in the
 * holder and fills in the code and name, so a tap looks up the country by the most recently bound
 * position.
 */
package com.elravo.game.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

public final class CountryCodeAdapter extends RecyclerView.Adapter {

    private Context context;
    ArrayList<CountryCode> countries;
    CountryCodeListener listener;

    public CountryCodeAdapter(Context context, ArrayList<CountryCode> items, CountryCodeListener listener) {
        this.countries = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().getLayout(this.context, R.layout.noah_game__country_code_item, parent, false);
        final CountryCodeViewHolder viewHolder = new CountryCodeViewHolder(view);
        // The listener is built once per holder rather than on each bind, and it reads
        // viewHolder.position at tap time, so after recycling it picks the country the holder now
        // shows.
        CustomClickListener listener = new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                AlerterLog.debug("onClick:" + viewHolder.position);
                if (CountryCodeAdapter.this.listener != null) {
                    CountryCodeAdapter.this.listener.onCountrySelected(CountryCodeAdapter.this.countries.get(viewHolder.position));
                }
            }
        };
        view.setOnClickListener(listener.setUnShivering());

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryCodeViewHolder viewHolder = (CountryCodeViewHolder) holder;
        CountryCode item = this.countries.get(position);
        viewHolder.position = position;
        // The code is shown with a leading plus, so a code of "86" appears as "+86".
        viewHolder.codeView.setText("+" + item.code);
        viewHolder.nameView.setText(item.name);
    }

    public interface CountryCodeListener {
        void onCountrySelected(CountryCode code);
    }

    public static final class CountryCodeViewHolder extends RecyclerView.ViewHolder {

        TextView codeView;
        TextView nameView;

        /**
         * This is set on each bind and read by the click listener; it stays 0 until the holder is
         * first bound.
         */
        int position;

        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            this.codeView = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__country_code));
            this.nameView = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__country_name));
        }
    }
}
