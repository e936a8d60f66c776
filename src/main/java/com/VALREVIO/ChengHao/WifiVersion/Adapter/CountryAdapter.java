/*
 * Feeds a list view with country rows, each showing a name and an area code, and highlights the
 * one row whose model is the current selection. The list is built once in the constructor. Callers
 * set selectItem and refresh the view to move the highlight.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.CountryModel;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    /**
     * Filled once at construction. getView reads rows from it by position, so changes to it show
     * only after the view is refreshed.
     */
    public List<CountryModel> dataSourceList;
    /**
     * Null leaves every row unhighlighted.
     */
    public CountryModel selectItem;
    private final Context context;

    public CountryAdapter(Context context){
        this.context = context;
        this.dataSourceList = CountryModel.getCountryList(context);
    }


    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when the list passes no recycled view. The holder is kept in
        // the view's tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_country, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CountryModel model = this.dataSourceList.get(i);
        holder.nameText.setText(model.name);
        holder.codeText.setText(model.areaCode);
        // Selection is compared by reference, so selectItem must be one of the objects in
        // dataSourceList. Transparent clears a highlight left on a recycled row.
        holder.view.setBackgroundColor(model == this.selectItem ? ContextCompat.getColor(this.context, R.color.line_color) : Color.TRANSPARENT);

        return convertView;
    }


    private static class ViewHolder{
        private final TextView nameText;
        private final TextView codeText;
        private final View view;

        public ViewHolder(View view) {
            this.view = view;
            this.nameText = view.findViewById(R.id.text_country);
            this.codeText = view.findViewById(R.id.text_code);
        }
    }
}
