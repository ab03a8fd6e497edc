/*
 * Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin), not the real
 * one. There is no SIM card or mobile operator here: the operator's side is the stub server
 * (stubs/server, its oneclick/token), found at the app's setting oneclick_api_url. The prefetch
 * answers with this machine's masked number, onePass with a token and access code that the
 * server's v1/oneclick/check turns into the number; a server that can't be reached is answered
 * through the error callbacks. Every answer comes on the main thread.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class QuickLogin {
    private static QuickLogin instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String tokenUrl;

    private QuickLogin(Context context) {
        Resources res = context.getResources();
        tokenUrl = res.getString(res.getIdentifier("oneclick_api_url", "string", context.getPackageName())) + "oneclick/token";
    }

    /** The SDK instance for the given business id (set up once). */
    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) {
            instance = new QuickLogin(context);
        }
        return instance;
    }

    /** Asks the operator, off the main thread, for a new token for this machine's number. */
    private void fetchToken(Consumer<JSONObject> onToken, Consumer<String> onError) {
        new Thread(() -> {
            try (InputStream in = new URL(tokenUrl).openStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                mainHandler.post(() -> onToken.accept(answer));
            } catch (Exception e) {
                mainHandler.post(() -> onError.accept("获取本机号码失败\n" + e.getMessage()));
            }
        }).start();
    }

    /** Fetches the masked local number, e.g. 138****8000. */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        fetchToken(answer -> listener.onGetMobileNumberSuccess(answer.optString("token"), answer.optString("mobile")),
                msg -> listener.onGetMobileNumberError("", msg));
    }

    /** Runs the one-click login (the user confirms at once) and gets the token to check. */
    public void onePass(QuickLoginTokenListener listener) {
        fetchToken(answer -> listener.onGetTokenSuccess(answer.optString("token"), answer.optString("accessCode")),
                msg -> listener.onGetTokenError("", msg));
    }

    /** Closes the one-click login page (the stand-in shows none). */
    public void quitActivity() {
    }

    /** Drops the cached prefetch result (nothing is cached here). */
    public void clearScripCache(Context context) {
    }
}
