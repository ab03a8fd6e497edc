/*
 * Stand-in for the 7moor customer-service chat SDK, not the real one.
 * IMChatManager: keeps the extra user details handed to the agent.
 */
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {
    private static IMChatManager instance;

    private JSONObject userOtherParams;

    private IMChatManager() {
    }

    public static synchronized IMChatManager getInstance() {
        if (instance == null) {
            instance = new IMChatManager();
        }
        return instance;
    }

    /**
     * Extra user details shown to the agent.
     *
     * @param listener result listener of the real SDK; the app passes null and the stand-in has none
     */
    public void setUserOtherParams(String local, JSONObject userInfo, boolean isUpdate, Object listener) {
        userOtherParams = userInfo;
    }

    /** Stand-in only: the details last given to setUserOtherParams. */
    public JSONObject getUserOtherParams() {
        return userOtherParams;
    }
}
