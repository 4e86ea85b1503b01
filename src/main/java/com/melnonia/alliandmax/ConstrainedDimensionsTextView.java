/*
 * A text view that sets its height to a fixed percentage of its width, both when it measures
 * itself and when its size change is passed on to the superclass.
 */
package com.melnonia.alliandmax;

import android.content.Context;
import android.widget.TextView;

public class ConstrainedDimensionsTextView extends TextView
{
    private final int itsHeightPercent;

    public ConstrainedDimensionsTextView(Context context, int heightPercent)
    {
        super(context);

        itsHeightPercent = heightPercent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredwidth = getSuggestedMinimumWidth();

        int width = getDefaultSize(desiredwidth, widthMeasureSpec);
        // Integer math truncates, so a width of 205 at 90 percent gives a height of 184.
        int height = width * itsHeightPercent / 100;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        h = w * itsHeightPercent / 100;

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
