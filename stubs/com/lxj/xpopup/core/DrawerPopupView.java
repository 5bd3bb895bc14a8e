// Stand-in for XPopup's DrawerPopupView: full-height content along the left or right edge.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams popupLayoutParams() {
        int side = popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
        // The drawer is laid out statically here; XPopup's drawer can also be dragged closed.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, side);
    }
}
