package com.jalvinor.zhang.calligraphy.common;

import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.R;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.CodeLoginModel;

import rxhttp.wrapper.param.RxHttp;

/**
 * Server settings: the backend's base URL (string resource server_url), the Umeng key and the
 * support QQ.
 */
public class ApiConfig {
    /**
     * Whether the support QQ is fetched and shown (AboutUsActivity).
     */
    public static boolean enabled = true;

    /**
     * Umeng app key. LauncherActivity replaces it with the server's key when the ad config has one.
     */
    public static String appKey = "YOUR_UMENG_APP_KEY";

    /**
     * Support QQ, empty until fetchKefuQq has an answer.
     */
    public static String kefuQq = "";

    /**
     * Test-only override of the base URL (e.g. a server that fails); null uses server_url.
     */
    public static String baseUrl;

    /**
     * Base URL that relative request paths ("api/...") are resolved against, ending in "/".
     */
    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : App.getInstance().getString(R.string.server_url);
    }

    /**
     * Reads the support QQ from the server into kefuQq. A failure leaves it as it was.
     */
    public static void fetchKefuQq() {
        RxHttp.postForm("api/queryKefuQq")
            .add("appid", "YOUR_APP_ID")
            .asClass(CodeLoginModel.class)
            .subscribe(model -> {
                if (model.getCode() == 200) {
                    kefuQq = model.getObj();
                }
            }, Throwable::printStackTrace);
    }

    /**
     * Text for a Huawei account sign-in result code (HwIDConstant.RETCODE values).
     */
    public static String getErrorMessage(int statusCode) {
        switch (statusCode) {
            case 2002:
                return "应用尚未授权";
            case 2005:
                return "网络异常，请检查网络后重试";
            case 2012:
                return "用户取消了登录";
            default:
                return "错误码：" + statusCode;
        }
    }
}
