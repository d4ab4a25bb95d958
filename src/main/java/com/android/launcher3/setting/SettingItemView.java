/*
 * A settings row built from XML: it inflates the row layout into itself and fills the icon, title
 * and arrow from the attributes its tag sets.
 */
package com.android.launcher3.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.launcher.ios7.R;

/** One row of the settings list, read from R.styleable.RuiSetting: icon, title and go arrow. */
public class SettingItemView extends LinearLayout {

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.setting_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RuiSetting);
        ((ImageView) findViewById(R.id.setting_item_icon)).setImageDrawable(
                a.getDrawable(R.styleable.RuiSetting_ruiSettingIcon));
        ((TextView) findViewById(R.id.setting_item_title)).setText(
                a.getText(R.styleable.RuiSetting_ruiSettingTitle));
        ImageView go = (ImageView) findViewById(R.id.setting_item_go);
        go.setImageDrawable(a.getDrawable(R.styleable.RuiSetting_ruiSettingGoIcon));
        // A row whose tag sets no arrow drawable hides the arrow instead of leaving empty space.
        go.setVisibility(go.getDrawable() == null ? View.GONE : View.VISIBLE);
        // Every attribute is read before the TypedArray is recycled; it must not be used after
        // this.
        a.recycle();
        // Makes the row take presses even before a click listener is set.
        setClickable(true);
    }
}
