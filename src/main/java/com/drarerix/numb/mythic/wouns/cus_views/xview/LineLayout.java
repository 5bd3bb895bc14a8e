/*
 * A LinearLayout whose constructors all end in the three-argument one, which fixes the orientation
 * to vertical, so an XML orientation attribute is overridden.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A vertical LinearLayout: its children one below the other. */
public class LineLayout extends LinearLayout {
    public LineLayout(Context context) {
        this(context, null);
    }

    public LineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
