/*
 * Lays adapter children in a grid with a fixed number of equal columns read from XML. onMeasure
 * forces each child to exactly the cell width less its margins and adds up the row heights.
 * onLayout walks the children in the same order, picking the column as i % mColumn and moving down
 * a row after each last column. Both passes take each row's height from its tallest child
 * including margins.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.drarerix.numb.mythic.R;

/**
 * Adapter items in a grid of app:x_grid_column equal columns (default 1), row by row; each row is
 * as tall as its tallest item.
 */
public class XGridLayout extends XAdapterLayout {
    private final int mColumn;

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
        // Values below 1 are raised to 1, so the division in cellWidth and the modulo in both
        // passes never see zero.
        mColumn = Math.max(1, a.getInt(R.styleable.XGridLayout_x_grid_column, 1));
        a.recycle();
    }

    private int cellWidth(int width) {
        // Integer division leaves the remainder unused at the right: 1000 px, no padding and 3
        // columns give 333 px cells and 1 spare pixel.
        return (width - getPaddingLeft() - getPaddingRight()) / mColumn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellWidth(width);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Margins come out of the cell, clamped at 0 when they are wider than the cell.
            int childWidth = Math.max(0, cell - lp.leftMargin - lp.rightMargin);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // A row closes at its last column or at the last child, so a short final row still
            // counts. Example: 5 children in 2 columns close rows at i = 1, 3 and 4, giving 3
            // rows.
            if (i % mColumn == mColumn - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Each child's left edge is its column's offset plus its own left margin.
            int left = getPaddingLeft() + (i % mColumn) * cell + lp.leftMargin;
            child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // top moves only after a full row, since nothing is laid out after a short final row.
            if (i % mColumn == mColumn - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
