/*
 * Contract for an album panel step: it can be finished, handles back presses, and exposes its
 * function bean.
 */
package com.drarerix.numb.mythic.album.interfaces;

import com.drarerix.numb.mythic.album.bean.FunctionBean;

/**
 * 专辑操作面板的节点
 */
public interface AlbumPanelNode {

    void finish();

    FunctionBean getFunctionBean();

    void onBackPressed();

}
