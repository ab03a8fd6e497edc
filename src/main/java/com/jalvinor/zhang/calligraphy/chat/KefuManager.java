/*
 * Opens the customer-service chat for the signed-in user. A single instance is created lazily on
 * the first getInstance call, and creating it sets up the chat SDK helper once with its request
 * endpoint and a Glide image loader. startChat then reads the current user from the session,
 * uploads device, app and account details as extra user parameters, and starts the chat with a
 * display name and the user's id.
 */
package com.jalvinor.zhang.calligraphy.chat;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.R;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.User;
import com.jalvinor.zhang.calligraphy.common.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuManager {
    private KfStartHelper kfStartHelper;

    private KefuManager() {
        initKf();
    }


    /**
     * The holder class is loaded only on first access, so construction is deferred and happens
     * once without locking.
     */
    private static class SingletonHolder {
        private static final KefuManager INSTANCE = new KefuManager();
    }

    public static KefuManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param type 1--账号登陆，2-微信登陆，3-qq登陆，4-华为登陆，5-手机登陆，6-验证码登陆
     */
    private String getLoginTypeName(String type) {
        String name;
        switch (type) {
            case "1":
                name = "账号登录";
                break;
            case "2":
                name = "微信登录";
                break;
            case "3":
                name = "QQ登录";
                break;
            case "4":
                name = "华为账号登录";
                break;
            case "5":
                name = "手机号登录";
                break;
            case "6":
                name = "验证码登录";
                break;
            default:
                // Any code outside 1 to 6 maps to the unknown label.
                name = "未知";
                break;

        }
        return name;
    }

    private void initKf() {
        kfStartHelper = KfStartHelper.getInstance();
        // Selects which of the SDK's request bases later calls use.
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        /**
         * 设置Glide加载图片
         */
        kfStartHelper.setImageLoader(new GlideImageLoader());
    }

    private void setUserInfo(User user) {
        try {
            JSONObject userParam = new JSONObject();
            userParam.put("包名", "com.jalvinor.zhang.calligraphy");
            userParam.put("App版本", "v2.3.7");
            userParam.put("App名称", App.getInstance().getString(R.string.app_name));
            userParam.put("公司", App.getInstance().getString(R.string.company_name));
            userParam.put("渠道", App.getInstance().getString(R.string.channel_name));
            userParam.put("手机型号", Build.MODEL);
            userParam.put("手机类型", Build.BRAND);
            userParam.put("手机系统版本", Build.VERSION.RELEASE);
            userParam.put("AndroidSDK", Build.VERSION.SDK_INT);
            userParam.put("用户ID", user.getId());
            userParam.put("用户名", user.getUsername());
            userParam.put("用户昵称", user.getNickName());
            // VIP status comes from the session rather than from the User object.
            boolean vip = UserSession.getInstance().isVip();
            userParam.put("会员用户", vip ? "是" : "不是");
            userParam.put("用户登录方式", getLoginTypeName(user.getLoginType()));
            //如果需要往客户端发送用户信息，请使用setUserOtherParams
            IMChatManager.getInstance().setUserOtherParams("", userParam, false, null);
        } catch (JSONException e) {
            // A JSONException while building the object is only logged; startChat still goes on to
            // open the chat.
            e.printStackTrace();
        }
    }

    public void startChat() {
        User user = UserSession.getInstance().getUser();
        setUserInfo(user);
        // Account logins (type "1") show the username; every other type shows the nickname, for
        // example type "5".
        String userName = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        kfStartHelper.initSdkChat("YOUR_7MOOR_ACCESS_ID", userName, user.getId());
    }

}
