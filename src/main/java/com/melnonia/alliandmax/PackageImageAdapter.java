/*
 * Builds package tiles for a grid from coded strings: the first character chooses background,
 * colour and text size, and the remaining characters become the label. Each call makes a fresh
 * view that is 90 percent as tall as it is wide.
 */
package com.melnonia.alliandmax;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class PackageImageAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mTextViewValues;

    public PackageImageAdapter(Context context, String[] textViewValues) {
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

        final ConstrainedDimensionsTextView textView = new ConstrainedDimensionsTextView(mContext,90);

        // Left padding of 20 and top padding of 40 shift the centred label right and down within
        // the tile.
        textView.setPadding(20,40,0,0);
        textView.setGravity(Gravity.CENTER);

        // determine UX state of the packages

        // progress
        // available
        // locked

        if (mTextViewValues[position].startsWith("P"))
        {
            // progress - being played
            textView.setTextColor(subduedColor);
            // Prefix "P" is checked first, then "F", then "0", all case-sensitive; an entry with
            // any other first character gets none of these colour, size or background settings.
            textView.setBackgroundResource(R.drawable.grassplaying);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallerTextSize);
        } else if (mTextViewValues[position].startsWith("F"))
        {
            // available
            textView.setTextColor(subduedColor);
            textView.setBackgroundResource(R.drawable.grassok);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallerTextSize);
        }
        else if (mTextViewValues[position].startsWith("0"))
        {
            // locked
            textView.setTextColor(brightColor);
            textView.setBackgroundResource(R.drawable.grass);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalTextSize);
        }

        // The first character is dropped whatever it was, so "P3" shows "3"; an empty entry throws
        // here.
        textView.setText(mTextViewValues[position].substring(1));
        return textView;
    }
}
