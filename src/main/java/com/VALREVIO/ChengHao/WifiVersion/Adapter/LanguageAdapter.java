/*
 * Feeds a ListView from the list that LanguageModel.getLanguageList returns. It inflates
 * item_language for each row and puts the model's name into text_language. A row view handed back
 * by the list is reused rather than inflated again, and a row's id is its position.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;

import java.util.List;

/**
 * Backs the language list: one row per LanguageModel, showing its name.
 */
public class LanguageAdapter extends BaseAdapter {

    /**
     * This field is public so callers can read the model at a clicked position. getCount, getItem
     * and getView all read it, so replacing it shows only after notifyDataSetChanged.
     */
    public List<LanguageModel> dataSourceList;
    private final Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
        this.dataSourceList = LanguageModel.getLanguageList();
    }

    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataSourceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position stands in as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A non-null convertView is a recycled row of the same layout, so only its text has to be
        // set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_language, viewGroup, false);
        }
        TextView nameText = convertView.findViewById(R.id.text_language);
        nameText.setText(this.dataSourceList.get(i).name);
        return convertView;
    }
}
