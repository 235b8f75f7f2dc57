package com.quavizo.btgame.ui.platform;

import android.view.View;

import com.quavizo.btgame.ui.holder.ServerHolder;

/**
 * One row of the platform build's open-server table (PlatformServerInfoFragment). It shows and
 * behaves like a {@link ServerHolder} row: the fragment under tag_first opens the game's detail,
 * tag_second holds the table's game type.
 */
public class ServerInfoViewHolder extends ServerHolder {

    public ServerInfoViewHolder(View itemView) {
        super(itemView);
    }
}
