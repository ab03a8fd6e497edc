package com.jalvinor.zhang.calligraphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvinor.zhang.calligraphy.activity.AboutUsActivity;
import com.jalvinor.zhang.calligraphy.activity.MainActivity;
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity;
import com.jalvinor.zhang.calligraphy.ad.AdActivity;
import com.jalvinor.zhang.calligraphy.ad.AdSdk;
import com.jalvinor.zhang.calligraphy.common.Md5Util;
import com.jalvinor.zhang.calligraphy.common.UserSession;
import com.jalvinor.zhang.calligraphy.dialog.VipExpireDialog;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.User;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.LoginCodeActivity;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.LoginIndexActivity;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.UserActivity;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity;
import com.m7.imkfsdk.KfStartHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Issue 4: accounts, login and the VIP gate, driven from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static final String PASS = "secret12";
    private static final String POLICY_TIP = "请阅读并同意隐私政策和用户协议";

    private static JSONObject server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String unique(String prefix) {
        return prefix + System.nanoTime() % 1_000_000_000L;
    }

    private static String registered(String name) throws Exception {
        return server("api/doRegisterOnNew", "loginType=1&username=" + name + "&pwd=" + Md5Util.md5(PASS))
                .getJSONObject("obj").getString("id");
    }

    private static void setVip(String name, int vip) throws Exception {
        assertEquals(200, server("admin/setVip", "username=" + name + "&vip=" + vip).getInt("code"));
    }

    /** The main screen after agreeing to the privacy dialog, with the VIP promo card closed. */
    private static AppDriver main() throws Exception {
        AppDriver app = new AppDriver().launch();
        if (app.find("同意") != null) {
            app.tap("同意");
        }
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        if (app.screen().startsWith("MainActivity + dialog")) {
            app.back();
        }
        return app;
    }

    private static String tip() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof QMUITipDialog) {
                return text(shown.get(i).getWindow().getDecorView());
            }
        }
        return "";
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String tapForTip(AppDriver app, String what) throws Exception {
        ShadowDialog.reset();
        app.tap(what);
        return tip();
    }

    /** Password login from 我的, ticking the policy. */
    private static void signIn(AppDriver app, String name) throws Exception {
        app.tap("我的").tap("登录/注册").tap("其他方式登录").tap("账号密码登录").tap("同意").tap("#login_account=" + name).tap("#login_password=" + PASS).tap("登录");
        assertTrue(app.screen(), app.current() instanceof MainActivity);
    }

    private static void registerAndLogin(AppDriver app, String name, String password) throws Exception {
        Method m = LoginIndexActivity.class.getDeclaredMethod("registerAndLogin", String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        ShadowDialog.reset();
        m.invoke(app.current(), name, name, password, "1");
        app.settle();
    }

    @Test
    public void registerThenLoginOnTheIndex() throws Exception {
        AppDriver app = main().tap("我的").tap("登录/注册");
        String fresh = unique("reg");
        registerAndLogin(app, fresh, PASS);
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertNotNull(app.screen(), app.find(fresh));
        String id = server("api/doLoginOnNew", "username=" + fresh + "&pwd=" + Md5Util.md5(PASS)).getJSONObject("obj").getString("id");
        assertEquals(id, UserSession.getInstance().getUserId());

        // Already registered (code 1): logs in instead, with the server's answer to a wrong password.
        String existing = unique("old");
        String existingId = registered(existing);
        LoginIndexActivity.start(app.current(), false);
        app.settle();
        registerAndLogin(app, existing, "wrong");
        assertEquals("密码错误", tip());
        assertTrue(app.current() instanceof LoginIndexActivity);
        registerAndLogin(app, existing, PASS);
        assertTrue(app.current() instanceof MainActivity);
        assertEquals(existingId, UserSession.getInstance().getUserId());
    }

    @Test
    public void policyToggleGatesEveryLogin() throws Exception {
        AppDriver app = main().tap("我的").tap("登录/注册");
        LoginIndexActivity index = (LoginIndexActivity) app.current();
        View huawei = index.findViewById(R.id.login_huawei);
        assertEquals(POLICY_TIP, tapForTip(app, "本机号码一键登录"));
        assertEquals(POLICY_TIP, tapForTip(app, "微信登录"));
        ShadowDialog.reset();
        index.loginIndexBtnClick(huawei);
        assertEquals(POLICY_TIP, tip());
        assertTrue(app.current() instanceof LoginIndexActivity);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    private static String weChatAnswers(AppDriver app, int errCode) throws Exception {
        ShadowDialog.reset();
        app.weChatAnswers(errCode);
        return tip();
    }

    @Test
    public void weChatEntryActivityHandsCancelAndDenialToTheLogin() throws Exception {
        AppDriver app = main().tap("我的").tap("登录/注册").tap("同意").tap("微信登录");
        assertEquals("用户取消", weChatAnswers(app, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("登录失败", weChatAnswers(app, BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertTrue(app.screen(), app.current() instanceof LoginIndexActivity);
    }

    /** Signed in through the index's sign-in of this login type: the index closed, the name on 我的. */
    private static void signedInAs(AppDriver app, String loginType) throws Exception {
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        User user = UserSession.getInstance().getUser();
        assertEquals(loginType, user.getLoginType());
        assertEquals(user.getId(), server("api/doLoginOnNew", "username=" + user.getUsername() + "&pwd=" + user.getPassword()).getJSONObject("obj").getString("id"));
        assertNotNull(app.screen(), app.find(user.getNickName()));
    }

    @Test
    public void oneClickLoginSignsInWithThisMachinesNumber() throws Exception {
        signedInAs(main().tap("我的").tap("登录/注册").tap("同意").tap("本机号码一键登录"), "5");
        assertTrue(UserSession.getInstance().getUser().getUsername().matches("1\\d{10}"));
    }

    @Test
    public void weChatLoginSignsInTheWeChatUser() throws Exception {
        signedInAs(main().tap("我的").tap("登录/注册").tap("同意").tap("微信登录").tap("wechat"), "2");
    }

    @Test
    public void huaweiLoginSignsInTheDevicesAccount() throws Exception {
        AppDriver app = main().tap("我的").tap("登录/注册").tap("同意");
        LoginIndexActivity index = (LoginIndexActivity) app.current();
        index.loginIndexBtnClick(index.findViewById(R.id.login_huawei));
        signedInAs(app.settle(), "4");
    }

    @Test
    public void codeLoginClosesTheIndexAndShowsThePhoneOnMine() throws Exception {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100_000_000L);
        AppDriver app = main().tap("我的").tap("登录/注册").tap("其他方式登录");
        assertTrue(app.current() instanceof LoginCodeActivity);
        app.tap("#login_phone=" + phone).tap("获取验证码");
        String code = server("admin/lastCode", "phone=" + phone).getString("obj");
        app.tap("#login_code=" + code).tap("同意").tap("登录");

        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertNotNull(app.screen(), app.find(phone));
        assertEquals(phone, UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void passwordLoginTipsForEmptyFieldsUntickedPolicyAndWrongPassword() throws Exception {
        String name = unique("tip");
        registered(name);
        AppDriver app = main().tap("我的").tap("登录/注册").tap("其他方式登录").tap("账号密码登录");
        assertEquals("请输入账号", tapForTip(app, "登录"));
        app.tap("#login_account=" + name);
        assertEquals("请输入密码", tapForTip(app, "登录"));
        app.tap("#login_password=wrong");
        assertEquals(POLICY_TIP, tapForTip(app, "登录"));
        app.tap("同意");
        assertEquals("密码错误", tapForTip(app, "登录"));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void passwordLoginShowsOnMineSurvivesRestartAndLogsOut() throws Exception {
        String name = unique("pwd");
        String id = registered(name);
        AppDriver app = main();
        signIn(app, name);
        assertNotNull(app.screen(), app.tap("我的").find(name));

        AppDriver again = main();
        assertNotNull(again.screen(), again.tap("我的").find(name));
        again.tap(name);
        assertTrue(again.current() instanceof UserActivity);
        assertNotNull(again.screen(), again.find("ID：" + id));
        again.tap("退出登录");
        assertTrue(again.current() instanceof MainActivity);
        assertNotNull(again.screen(), again.find("登录/注册"));
        assertNotNull(main().tap("我的").find("登录/注册"));
    }

    private static void tapFontDownload(AppDriver app, int row) throws Exception {
        ((ViewGroup) app.find("#recycler_fonts")).getChildAt(row).findViewById(R.id.download).performClick();
        app.settle();
    }

    @Test
    public void vipGateSendsLoggedOutToLoginNonVipToVipCenterAndLetsVipThrough() throws Exception {
        String name = unique("gate");
        registered(name);
        AppDriver app = main();
        tapFontDownload(app, 3);
        assertTrue(app.screen(), app.current() instanceof LoginIndexActivity);
        app.back();

        signIn(app, name);
        app.tap("首页");
        tapFontDownload(app, 3);
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
        app.back();

        // Made VIP on the server, the user signs in again; back on the main screen a VIP loses the banner.
        setVip(name, 1);
        app.tap("我的").tap(name).tap("退出登录");
        ViewGroup banner = app.current().findViewById(R.id.ad_bottom);
        banner.addView(new View(app.current()));
        app.tap("登录/注册").tap("其他方式登录").tap("账号密码登录").tap("同意");
        app.tap("#login_account=" + name).tap("#login_password=" + PASS).tap("登录");
        assertTrue(UserSession.getInstance().isVip());
        assertEquals(0, banner.getChildCount());

        tapFontDownload(app.tap("首页"), 3);
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertNull(AdActivity.adOwnerClass);
    }

    @Test
    public void vipCenterListsTheServerGoodsAndAPurchaseStaysUnpaid() throws Exception {
        String name = unique("buy");
        registered(name);
        AppDriver app = main();
        signIn(app, name);
        app.tap("我的").tap("开通会员");
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
        assertNotNull(app.screen(), app.find("永久会员"));
        RecyclerView goods = (RecyclerView) app.find("#vip_goods");
        assertEquals(server("api/queryVipPriceByKey", "key=YOUR_APP_ID").getJSONArray("obj").length(), goods.getAdapter().getItemCount());
        app.tap("#vip_goods[1]");
        assertEquals("支付未完成", tapForTip(app, "立即开通"));
        assertEquals(0, server("api/doLoginOnNew", "username=" + name + "&pwd=" + Md5Util.md5(PASS)).getJSONObject("obj").getInt("isVip"));
        assertNotNull(app.screen(), app.find(name + "：未开通会员"));
        app.tap("《购买须知》");
        assertEquals(2, app.current().getIntent().getIntExtra("type", -1));
    }

    @Test
    public void lapsedVipGetsTheExpiryDialogLeadingToTheVipCenter() throws Exception {
        String name = unique("lapse");
        registered(name);
        setVip(name, 1);
        signIn(main(), name);
        assertTrue(UserSession.getInstance().isVip());
        setVip(name, 0);

        AppDriver app = main();
        Dialog expired = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            expired = d instanceof VipExpireDialog && d.isShowing() ? d : expired;
        }
        assertNotNull(app.screen(), expired);
        expired.findViewById(R.id.tvPositive).performClick();
        app.settle();
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
    }

    @Test
    public void mineRowsOpenTheirPagesAndCustomerServiceNeedsLogin() throws Exception {
        String name = unique("mine");
        String id = registered(name);
        AppDriver app = main().tap("我的");
        Class<?>[] opens = {LoginIndexActivity.class, AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class, LoginIndexActivity.class};
        for (int row = 0; row < opens.length; row++) {
            Activity opened = app.tap("#recycler_mine[" + row + "]").current();
            assertEquals(app.screen(), opens[row], opened.getClass());
            if (opened instanceof PrivacyActivity) {
                assertEquals(row - 2, opened.getIntent().getIntExtra("type", -1));
            }
            app.back();
        }
        boolean before = AdSdk.isPersonalAdsEnabled();
        app.tap("#recycler_mine[5]");
        assertEquals(!before, AdSdk.isPersonalAdsEnabled());

        signIn(app, name);
        app.tap("我的").tap("#recycler_mine[4]");
        assertEquals(id, KfStartHelper.getInstance().getUserId());
        assertEquals(name, KfStartHelper.getInstance().getUserName());
        app.tap("#recycler_mine[0]");
        assertTrue(app.screen(), app.current() instanceof UserActivity);
    }
}
