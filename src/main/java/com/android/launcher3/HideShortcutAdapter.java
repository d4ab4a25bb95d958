/*
 * A list adapter over a ShortcutInfo list the caller passes in; each row shows a shortcut's icon
 * and title and a check box tied to its hide flag. Rows are recycled, so getView rebinds every
 * field of a reused row. Ticking a box calls setHide on the ShortcutInfo in that same list.
 */
package com.android.launcher3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.launcher.ios7.R;

import java.util.ArrayList;

/** A row per hidden shortcut: its icon, title and a box that flips its hide flag. */
public class HideShortcutAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<ShortcutInfo> mInfos;

    public HideShortcutAdapter(Context context, ArrayList<ShortcutInfo> infos) {
        mContext = context;
        // Kept by reference, so the caller's later changes to the list show after
        // notifyDataSetChanged, and the flags set here land on the caller's objects.
        mInfos = infos;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the items' database ids, so items never read from the table all report -1.
        return mInfos.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hide_shortcut_adapter_item, parent, false);
        }
        final ShortcutInfo info = mInfos.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageBitmap(info.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(info.title);
        final CheckBox box = (CheckBox) convertView.findViewById(R.id.hide_check);
        // Clears the recycled row's old listener first, so setting the checked state below cannot
        // fire it and flip the flag of the shortcut the row showed before.
        box.setOnCheckedChangeListener(null);
        box.setChecked(info.isHide());
        // A new listener on each bind captures this row's info, so a reused view always writes to
        // the shortcut it now shows.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                info.setHide(checked);
            }
        });
        return convertView;
    }
}
