/*
 * Lists languages as checkbox rows and lets the user pick them, with the picked set kept by the
 * SelectableAdapter base class. Tapping a row calls toggleSelection with that row's position, and
 * each bind sets the checkbox from isSelected. The checkbox therefore shows the stored selection
 * for whatever row the holder is bound to.
 */
package com.app.videostatusapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videostatusapp.model.Language;
import com.myapp.video.apps.videostatus.R;

import java.util.List;

public class SelectLanguageAdapter extends SelectableAdapter<SelectLanguageAdapter.ViewHolder> {
    /**
     * Row data; positions used for selection are indexes into this list.
     */
    private List<Language> languageList;
    private Activity activity;
    private Context context;
    private LayoutInflater layoutInflater;

    public SelectLanguageAdapter(List<Language> languageList, Activity activity, Context context) {
        this.languageList = languageList;
        this.activity = activity;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Caches the name, checkbox and clickable row layout of one language item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_lan_name;
        public CheckBox checkBox_lan_item;
        public RelativeLayout rel_select_category_item;


        public ViewHolder(View view) {
            super(view);
            txt_lan_name = (TextView) view.findViewById(R.id.txt_lan_name);
            checkBox_lan_item = (CheckBox) view.findViewById(R.id.checkBox_lan_item);
            rel_select_category_item = (RelativeLayout) view.findViewById(R.id.rel_select_category_item);
        }
    }

    @Override
    public SelectLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        return new ViewHolder(layoutInflater.inflate(R.layout.language_item, null));
    }

    @Override
    public void onBindViewHolder(final SelectLanguageAdapter.ViewHolder holder, final int position) {
        holder.txt_lan_name.setText(languageList.get(position).getName());
        // The listener captures this bind's position, and the whole row, not just the checkbox,
        // toggles selection.
        holder.rel_select_category_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
        // The checkbox is set explicitly both ways because holders are recycled and may carry a
        // previous row's state.
        if (isSelected(position)) {
            holder.checkBox_lan_item.setChecked(true);
        } else {
            holder.checkBox_lan_item.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return languageList.size();
    }
}
