/*
 * Builds the fixed entries of the personal menu and binds each one to a list row showing its text
 * and icon. Entries come from parallel arrays. Each entry stores an activity class, except log
 * out, which stores none.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.AboutUsActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.FeedbackActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.MeInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonalAdapter extends BaseAdapter {

    public List<PersonalModel> dataSourceList;
    private final Context context;

    public PersonalAdapter(Context context) {
        this.context = context;
        this.dataSourceList = new ArrayList<>();
        // textIds and imageIds are read at the same index, so they must keep the same length and
        // order. The loop runs over imageIds, so a shorter textIds throws
        // ArrayIndexOutOfBoundsException.
        int[] textIds = new int[]{R.string.profile,
                R.string.change_language,
                R.string.about_us,
                R.string.feedback,
                R.string.log_out};
        int[] imageIds = new int[]{R.drawable.profile, R.drawable.change, R.drawable.about_us, R.drawable.feedback, R.drawable.login_out};
        // Holds one class fewer than the other arrays: with five entries and four classes, index 4
        // gets no class. A new entry placed before log out needs its class inserted here at the
        // same index, or later entries get the wrong activity.
        Class[] activities = new Class[]{MeInfoActivity.class, LanguageActivity.class, AboutUsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < imageIds.length; ++i) {
            PersonalModel model = new PersonalModel();
            model.textId = textIds[i];
            model.imageId = imageIds[i];
            // The last entry (log out) opens no activity
            if (i < activities.length) {
                model.activityClass = activities[i];
            }
            this.dataSourceList.add(model);
        }
    }

    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is passed in. The holder in the tag avoids
        // repeated lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_me, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonalModel model = this.dataSourceList.get(i);
        holder.textView.setText(model.textId);
        holder.imageView.setImageResource(model.imageId);

        return convertView;
    }

    private static class ViewHolder {
        private final TextView textView;
        private final ImageView imageView;

        public ViewHolder(View view) {
            this.textView = view.findViewById(R.id.text_me);
            this.imageView = view.findViewById(R.id.image_view_me);
        }
    }

    public static class PersonalModel {
        public int textId;
        public int imageId;
        /**
         * Null for the log-out entry, so callers must check it before starting an activity.
         */
        public Class activityClass;
    }
}
