package com.u8.sdk.view;

/**
 * Receives the user's acceptance from the protocol dialog.
 */
public interface IProtocolListener {
    /**
     * Called only after the agree button has closed the dialog.
     */
    void onAgreed();
}
