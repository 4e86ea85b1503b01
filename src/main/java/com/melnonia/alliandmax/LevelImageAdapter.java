/*
 * Turns an array of coded strings into level tiles for a grid: the first character of each entry
 * picks the tile's look and the rest is its label. LevelPickerActivity fills the array with a
 * status code followed by the level number, plus a final "$ " back entry, and maps clicks by
 * position.
 */
package com.melnonia.alliandmax;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

//==============================================================================
//		Level Chooser (GridView Methods)
//==============================================================================
public class LevelImageAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mTextViewValues;

    public LevelImageAdapter(Context context, String[] textViewValues) {
        this.mContext = context;
        this.mTextViewValues = textViewValues;
    }

    @Override
    public int getCount() {
        return mTextViewValues.length;
    }

    @Override
    public long getItemId(int position) {
        // Items have no id or object, so a click can be resolved only from its position.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int originalTextSize = 32;
        final int smallerTextSize = 24;
        final int brightColor = Color.WHITE;
        final int subduedColor = Color.LTGRAY;

        // A new view is built on every call and convertView is never reused; 90 makes the tile 90
        // percent as tall as it is wide.
        final ConstrainedDimensionsTextView textView = new ConstrainedDimensionsTextView(mContext,90);


        // Each entry needs at least one character, since the charAt(0) below throws on an empty
        // string; for "03" the label is "3".
        final String viewText = mTextViewValues[position].substring(1);
        textView.setPadding(0,0,0,0);
        textView.setGravity(Gravity.CENTER);

        char type = mTextViewValues[position].charAt(0);

        if (type == '1') {
            // complete
            textView.setTextColor(subduedColor);
            textView.setBackgroundResource(R.drawable.alliok);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallerTextSize);
        } else if (type == '0') {
            // active
            textView.setTextColor(brightColor);
            textView.setBackgroundResource(R.drawable.alli);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalTextSize);
        } else if (type == '$' || type == '%'){
            // back button
            textView.setTextColor(brightColor);
            textView.setBackgroundResource(R.drawable.back);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalTextSize);
        } else {
            // locked
            textView.setTextColor(subduedColor);
            // Reached by any first character not matched above, such as the "2" the picker gives
            // to levels after its first active one.
            textView.setBackgroundResource(R.drawable.allilocked);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallerTextSize);
        }
        textView.setText(viewText);
        return textView;
    }
}
