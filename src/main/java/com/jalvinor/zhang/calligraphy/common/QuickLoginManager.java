package com.jalvinor.zhang.calligraphy.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.MobileLoginModel;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * One-click login with the local phone number, over the NetEase quick login SDK. The number is
 * prefetched first; its result is kept in getMobileModel and posted to getMobileLiveData.
 */
public class QuickLoginManager {
    private static final QuickLoginManager instance = new QuickLoginManager();

    private final MutableLiveData<MobileLoginModel> mobileLiveData = new MutableLiveData<>();
    private MobileLoginModel mobileModel = new MobileLoginModel();

    private QuickLoginManager() {
    }

    public static QuickLoginManager getInstance() {
        return instance;
    }

    private QuickLogin quickLogin() {
        return QuickLogin.getInstance(App.getInstance(), "YOUR_ONECLICK_BUSINESS_ID");
    }

    /**
     * The latest prefetch result; null while none is known.
     */
    public LiveData<MobileLoginModel> getMobileLiveData() {
        return mobileLiveData;
    }

    public MobileLoginModel getMobileModel() {
        return mobileModel;
    }

    /**
     * Asks the SDK for the masked local number; isPrefetchResult tells whether it was found, msg
     * why not.
     */
    public void prefetchMobileNumber() {
        quickLogin().prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                MobileLoginModel model = new MobileLoginModel();
                model.setPrefetchResult(true);
                model.setToken(YDToken == null ? "" : YDToken);
                model.setMobile(mobileNumber == null ? "" : mobileNumber);
                publish(model);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                MobileLoginModel model = new MobileLoginModel();
                model.setPrefetchResult(false);
                model.setToken(YDToken == null ? "" : YDToken);
                model.setMsg(msg == null ? "" : msg);
                publish(model);
            }
        });
    }

    private void publish(MobileLoginModel model) {
        mobileModel = model;
        mobileLiveData.postValue(model);
    }

    /**
     * Opens the SDK's one-click login page; the listener gets the token to check on the server.
     */
    public void loginByPhone(QuickLoginTokenListener listener) {
        quickLogin().onePass(listener);
    }

    public void quitLoginActivity() {
        quickLogin().quitActivity();
    }

    /**
     * Forgets the prefetched number, so the next login prefetches again.
     */
    public void clearCache() {
        quickLogin().clearScripCache(App.getInstance());
        mobileModel = new MobileLoginModel();
        mobileLiveData.postValue(null);
    }
}
