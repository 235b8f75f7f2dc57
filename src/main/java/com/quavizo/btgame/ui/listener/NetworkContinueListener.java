package com.quavizo.btgame.ui.listener;

/**
 * Work that waits for the network check before a download: run at once on Wi-Fi, or after the
 * user agrees to go on over mobile data.
 */
public interface NetworkContinueListener {

    void onContinue();
}
