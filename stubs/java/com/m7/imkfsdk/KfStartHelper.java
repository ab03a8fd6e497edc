/*
 * Stand-in for the 7moor customer-service chat SDK, not the real one.
 * KfStartHelper: initSdkChat records the access id and the user it is given, writes a log line
 * and shows a Toast that online chat is not open; no chat screen or connection is opened.
 */
package com.m7.imkfsdk;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.utils.YKFUtils;

public class KfStartHelper {
    private static final String TAG = "KfStartHelper";
    private static KfStartHelper instance;

    private IMoorImageLoader imageLoader;
    private String accessId;
    private String userName;
    private String userId;

    private KfStartHelper() {
    }

    public static synchronized KfStartHelper getInstance() {
        if (instance == null) {
            instance = new KfStartHelper();
        }
        return instance;
    }

    /** Loader the chat screens would use for pictures. */
    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Starts a chat session for the user: here only recorded, logged and toasted. */
    public void initSdkChat(String accessId, String userName, String userId) {
        this.accessId = accessId;
        this.userName = userName;
        this.userId = userId;
        Log.i(TAG, "chat requested: accessId=" + accessId + ", userName=" + userName + ", userId=" + userId
                + ", userOtherParams=" + com.moor.imkf.IMChatManager.getInstance().getUserOtherParams());
        Application app = YKFUtils.getInstance().getApplication();
        if (app != null) {
            Toast.makeText(app, "在线客服暂未开通", Toast.LENGTH_SHORT).show();
        }
    }

    /** Stand-in only: the last initSdkChat access id. */
    public String getAccessId() {
        return accessId;
    }

    /** Stand-in only: the last initSdkChat user name. */
    public String getUserName() {
        return userName;
    }

    /** Stand-in only: the last initSdkChat user id. */
    public String getUserId() {
        return userId;
    }
}
