package com.quavizo.btgame.model;

/**
 * A jump request sent by a game SDK to MainActivity (intent extra "json"): the action, the SDK
 * user to be logged in as, and the action's parameters.
 */
public class SdkJumpBean {

    private String action;
    private String username;
    private String token;
    private ParamsBean params;

    public String getAction() {
        return action;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public ParamsBean getParams() {
        return params;
    }

    /**
     * Parameters of the jump: the game to open and its type ("1" BT, "2"-"4" other kinds).
     */
    public static class ParamsBean {
        private String gameid;
        private String gameType;

        public String getGameid() {
            return gameid;
        }

        public String getGameType() {
            return gameType;
        }
    }
}
