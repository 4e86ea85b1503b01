/*
 * A relative layout that sizes itself as a square, using the smaller of the width and height its
 * parent offers. Before layout, it also gives children that ask to match the parent's height that
 * height in pixels.
 */
package com.melnonia.alliandmax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomSquareLayout extends RelativeLayout {
    private int maxHeight;
    private float heightRatio;

    public CustomSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        heightRatio = attrs.getAttributeFloatValue(null, "heightRatio", 1);
        maxHeight = -1;
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i=0;i < getChildCount();i++) {
            LayoutParams lp = (LayoutParams)getChildAt(i).getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT) {
                // This rewrites the child's own params, so on later passes the child no longer
                // reads as MATCH_PARENT and keeps this pixel height.
                lp.height = b - t;
            }
        }

        super.onLayout(changed, l, t, r, b);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Spec sizes of 800 by 600 give a 600 by 600 square.
        if (measuredWidth > measuredHeight)
            measuredWidth = measuredHeight;

        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
