/*
 * Lays adapter children out in rows that wrap. onMeasure and onLayout both walk the children
 * through flow, which uses one wrapping rule for both. The measuring pass (place false) sizes each
 * child and returns the total height. The placing pass (place true) repeats the walk using the
 * sizes just measured, so it relies on a measure having come first.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Adapter items laid left to right at their own size, wrapping to a new line when one is full. */
public class XFlowLayout extends XAdapterLayout {
    public XFlowLayout(Context context) {
        this(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is the content's natural height from the measuring walk.
        int height = flow(width, false);
        // resolveSize gives the spec's size under EXACTLY, and the smaller of the two under
        // AT_MOST.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width comes from the final bounds, which can differ from the measured width if the
        // parent lays this out at another size.
        flow(r - l, true);
    }

    /** Measures (or places) the children line by line; returns the height used. */
    private int flow(int width, boolean place) {
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (!place) {
                // Each child may be at most as wide as the content area less its own margins,
                // while its height is left unspecified so it reports its natural height.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST),
                                lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            }
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The second test keeps a child wider than a line from being moved onto an empty line;
            // it goes alone on the current one. Example: width 300, padding 10 each side, so
            // maxRight is 290; two 150 px children give x 10 then 160, and 160 + 150 = 310 > 290
            // wraps the second.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (place) {
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line is never added to y by a wrap, so it is added here; with no children the
        // result is top plus bottom padding.
        return y + lineHeight + getPaddingBottom();
    }
}
