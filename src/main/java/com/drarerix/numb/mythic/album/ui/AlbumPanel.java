/*
 * Hosts the album screen as a fragment that shows AlbumFragment in its container once storage
 * permissions are granted, and requests them on lazy init when they are missing. It holds the
 * FunctionBean handed in through setFunctionBean and exposes it through the AlbumPanelNode
 * interface. Back presses and finish both pop this panel.
 */
package com.drarerix.numb.mythic.album.ui;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.example.qiwan_sdk_album.utils.AlbumUtils;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.interfaces.AlbumPanelNode;
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment;

public class AlbumPanel extends NBaseFragment implements AlbumPanelNode {
    private FunctionBean functionBean;
    /**
     * The arguments are empty; configuration comes in through setFunctionBean instead.
     */
    public static AlbumPanel newInstance() {
        Bundle args = new Bundle();
        AlbumPanel fragment = new AlbumPanel();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mythic_album_panel_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * Until this is called, getFunctionBean returns null.
     */
    public void setFunctionBean(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }

    @Override
    public void finish() {
        pop();
    }

    @Override
    public FunctionBean getFunctionBean() {
        return functionBean;
    }

    /**
     * Always reports the press as handled, and pops the panel itself when the base class did not
     * consume it.
     */
    @Override
    public boolean onBackPressedSupport() {
        boolean consumed = super.onBackPressedSupport();
        if (!consumed) {
            pop();
        }
        return true;
    }

    @Override
    protected void lazyInit() {
        super.lazyInit();
        // When permission is already present, the album loads directly and no request is made.
        if (AlbumUtils.INSTANCE.isPermissionGranted(_mActivity)) {
            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
        } else {
            PermissionUtils permissionGroup = PermissionUtils.permissionGroup(AlbumUtils.INSTANCE.permissions());
            permissionGroup.callback((isAllGranted, granted, deniedForever, denied) -> {
                if (isAllGranted) {
                    loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
                    return;
                }
                // Permanently denied: send the user to the app settings
                if (deniedForever.size() > 0) {
                    AppUtils.launchAppDetailsSettings();
                } else {
                    onBackPressedSupport();
                }
            }).request();
        }
    }
}
