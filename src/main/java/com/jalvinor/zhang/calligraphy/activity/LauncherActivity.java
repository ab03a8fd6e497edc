/*
 * Launch screen that decides, before the main screen opens, whether ad setup and a splash ad run.
 * init either fetches ad settings from the server into the static AdConfig and ApiConfig fields or
 * skips that request, then scheduleSplash posts initAdSdk on the main-thread handler 500 ms later.
 * initAdSdk starts the ad SDK and then either loads a splash ad or goes straight on; SDK failure
 * and every end of the splash flow lead to launchMainActivity, which starts analytics, opens
 * MainActivity and finishes this screen. The order matters because AdSdk builds its config from
 * the app id that fetchAdConfig stores.
 */
package com.jalvinor.zhang.calligraphy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.R;
import com.jalvinor.zhang.calligraphy.ad.AdActivity;
import com.jalvinor.zhang.calligraphy.ad.AdConfig;
import com.jalvinor.zhang.calligraphy.ad.AdSdk;
import com.jalvinor.zhang.calligraphy.ad.DisplayUtils;
import com.jalvinor.zhang.calligraphy.base.BaseActivity;
import com.jalvinor.zhang.calligraphy.common.ApiConfig;
import com.jalvinor.zhang.calligraphy.common.UserSession;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.AdConfigModel;

import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {
    /** Attempt counter for the ad-config request. */
    private int retryCount = 1;
    /**
     * Main-looper handler used only for the delayed SDK start, so onDestroy can cancel that start
     * with removeCallbacksAndMessages.
     */
    private final Handler handler = new Handler(android.os.Looper.getMainLooper());

    /**
     * Filled by LauncherActivity_ViewBinding from R.id.splash_container; it stays hidden until a
     * splash ad renders into it.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Every path out of this screen ends here. Because initUmeng runs at this point, after
     * fetchAdConfig, it uses the app key that the server reply may have replaced.
     */
    private void launchMainActivity() {
        initUmeng();
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initUmeng() {
        // Registers as a phone with an empty push secret; the channel comes from the app_channel
        // string resource.
        UMConfigure.init(this, ApiConfig.appKey, getString(R.string.app_channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        // AUTO page mode lets the analytics SDK record activity pages by itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * showSplashFirst is false when AdConfig.adEnabled is off, so a later SDK success goes
     * straight on to the main screen.
     */
    private void initAdSdk(final boolean showSplashFirst) {
        Log.i("\u5e7f\u544aTAG", "\u5f00\u59cb\u521d\u59cb\u5316");

        AdSdk.initSdk(
                new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        Log.i("\u5e7f\u544aTAG", "\u521d\u59cb\u5316\u6210\u529f");
                        // The choice and the activity work that follows are posted to the UI
                        // thread, so they never run on the thread that delivered the SDK callback.
                        runOnUiThread(() -> {
                            // A splash loads only when all three hold, e.g. the reply set
                            // isShowSplashAd to 0 (showSplashAd true), the config step ran
                            // (showSplashFirst true), and nothing set adDisabled.
                            if (AdConfig.showSplashAd && showSplashFirst && !AdConfig.adDisabled) {
                                loadSplashAd();
                            } else {
                                launchMain();
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("\u5e7f\u544aTAG", "\u521d\u59cb\u5316\u5931\u8d25");
                        // Turns ads off for the rest of the process, so AdActivity and AdManager
                        // skip banners as well.
                        AdConfig.adDisabled = true;
                        runOnUiThread(this::launchMain);
                    }

                    private void launchMain() {
                        launchMainActivity();
                    }
                });
    }

    /**
     * Readiness needs both AdSdk's own init flag and the SDK's ready state.
     */
    private void loadSplashAd() {
        if (!AdSdk.isSdkReady()) {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this);

        // The express size is given in dp (full screen width, and the pixel height converted to
        // dp), the image size in pixels; both ask for a full-screen ad.
        float expressViewWidth = DisplayUtils.getScreenWidthDp(this);
        float expressViewHeight = DisplayUtils.pxToDp(this, screenHeight);

        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(AdConfig.getSplashCodeId())
            .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
            .setImageAcceptedSize(screenWidth, screenHeight)
            .build();

        // The listener takes over navigation, with a 3000 ms load timeout passed last: load
        // failure, render failure and ad close each call launchMainActivity, while load success
        // waits for rendering.
        AdSdk.getAdManager().createAdNative(this)
            .loadSplashAd(
                adSlot,
                new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {}

                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        launchMainActivity();
                    }

                    // The ad is shown only after it renders, into the container made visible here;
                    // its close callback then moves on to the main screen.
                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        if (ad == null) {
                            return;
                        }
                        mSplashContainer.setVisibility(View.VISIBLE);
                        ad.showSplashView(mSplashContainer);
                        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                                @Override
                                public void onSplashAdClick(CSJSplashAd ad) {
                                    Log.d("\u5e7f\u544aTAG", "onAdClicked");
                                }

                                @Override
                                public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                                    launchMainActivity();
                                }

                                @Override
                                public void onSplashAdShow(CSJSplashAd ad) {
                                    Log.d("\u5e7f\u544aTAG", "onAdShow");
                                }
                            });
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                        launchMainActivity();
                    }
                },
                3000);
    }

    /**
     * Overridden so every finish, including the early exit in init, closes without an exit
     * animation.
     */
    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(0, 0);

    }

    @Override
    protected void init() {
        // The system sets this flag when the launch only brought an existing task forward; this
        // screen then closes at once instead of running the startup again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // User state is restored first, since the ad-step and VIP checks on later pages read
        // UserSession.
        UserSession.getInstance().restoreUser(false);
        // These static timestamps outlive activities within one process; zeroing them lets the
        // first page's banner pass the two-minute check in AdActivity.showBannerAd (now minus 0 is
        // far above 120000 ms).
        AdActivity.lastInterstitialTime = 0;
        AdActivity.lastAdShowTime = 0;

        if (ApiConfig.enabled) {
            ApiConfig.fetchKefuQq();
        }
        // With ads off the server request is skipped and scheduleSplash(false) rules out the
        // splash, but the SDK is still started.
        if (AdConfig.adEnabled) {
            fetchAdConfig();
        } else {
            scheduleSplash(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The SDK start still pending from scheduleSplash does not run once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * The package name sent is the fixed prefix plus the app_channel resource. RxLife.toMain
     * delivers results on the main thread and ties the subscription to this activity. A success, a
     * non-200 reply or a third failure each end in proceedToNext.
     */
    private void fetchAdConfig() {
        RxHttp.postForm("api/queryAdIdByPackage")
                .add("packageName", "com.jalvinor.zhang.calligraphy." + App.getInstance().getString(R.string.app_channel))
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel config) {
                        System.out.println(config);
                        // Ad ids are copied only for code 200 with status 1; any other reply reads
                        // only the closeAd flag.
                        if (config.getCode() == 200 && 1 == config.getStatus()) {
                            AdConfig.setAppId(config.getAdAppId());
                            AdConfig.setSplashCodeId(config.getSplashCodeId());
                            AdConfig.setVideoCodeId(config.getVideoCodeId());
                            AdConfig.setDialogCodeId(config.getDialogCodeId());
                            AdConfig.setBannerCodeId(config.getBannerCodeId());
                            // Each listed channel reads its own field of the reply, and ads turn
                            // off when that field equals the literal compared here, ignoring case.
                            // Any other channel leaves adDisabled as it was.
                            String channel = App.getInstance().getString(R.string.app_channel);
                            switch (channel) {
                                case "huawei":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getHuawei());
                                    break;
                                case "oppo":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getOppo());
                                    break;
                                case "vivo":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getVivo());
                                    break;
                                case "xiaomi":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getXiaomi());
                                    break;
                                case "baidu":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getBaidu());
                                    break;
                                case "honor":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getHonor());
                                    break;
                                case "three":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getThree());
                                    break;
                                case "tecent":
                                    AdConfig.adDisabled = "2.3.7".equalsIgnoreCase(config.getTencent());
                                    break;
                                default:
                                    break;
                            }

                            // closeAd 1 wins over the channel check, so ads stay off whatever the
                            // channel field said.
                            if (config.getCloseAd() == 1) {
                                AdConfig.adDisabled = true;
                            }
                            AdConfig.adMode = config.getVacationNormal();
                            AdConfig.adMode = config.getAdGeneralMode();
                            // isShowSplashAd 1 hides the splash; any other value, 0 included,
                            // shows it.
                            AdConfig.showSplashAd = config.getIsShowSplashAd() != 1;
                            // A null key or one of five characters or fewer keeps the app key
                            // already in ApiConfig.
                            if (config.getUmengId() != null && config.getUmengId().length() > 5) {
                                ApiConfig.appKey = config.getUmengId();
                            }
                        } else {
                            AdConfig.adDisabled = 1 == config.getCloseAd();
                        }
                        proceedToNext();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // retryCount starts at 1. Failures at counts 1 and 2 raise it and resend,
                        // and the failure at count 3 moves on, so at most three requests go out
                        // before continuing with whatever AdConfig already holds.
                        if (retryCount > 2) {
                            proceedToNext();
                        } else {
                            retryCount++;
                            fetchAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Always passes true, so after the server step the splash may show if AdConfig allows it.
     */
    private void proceedToNext() {
        scheduleSplash(true);
    }

    /**
     * A null or empty splash code id, such as one copied from a reply that lacked it, turns every
     * ad off, not only the splash. The 500 ms delay runs on the main looper and onDestroy cancels
     * it.
     */
    private void scheduleSplash(boolean showSplash) {
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adDisabled = true;
        }
        handler.postDelayed(() -> initAdSdk(showSplash), 500);
    }

}
