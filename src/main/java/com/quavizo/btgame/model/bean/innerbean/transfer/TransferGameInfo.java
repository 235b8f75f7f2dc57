/*
 * Bundles what a game's transfer page needs: the user's points, the game itself and the list of
 * rewards that can be applied for, each read through a getter.
 */
package com.quavizo.btgame.model.bean.innerbean.transfer;

import com.quavizo.btgame.model.bean.GameInfoBean;

import java.util.List;

/**
 * Transfer page data of a game.
 */
public class TransferGameInfo {

    /** Transfer points of the user. */
    private String user_points;
    /**
     * user_points is kept as text, so it must be parsed before any arithmetic.
     */
    private GameInfoBean gameinfo;
    private List<TransferRewardsInfo> transfer_reward_list;

    public String getUser_points() {
        return user_points;
    }

    public GameInfoBean getGameinfo() {
        return gameinfo;
    }

    public List<TransferRewardsInfo> getTransfer_reward_list() {
        return transfer_reward_list;
    }
}
