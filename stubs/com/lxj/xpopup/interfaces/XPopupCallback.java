// Stand-in for XPopup's XPopupCallback (the dismiss notice is the one callers use).
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onDismiss(BasePopupView popupView);
}
