/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no HMS Core on this
 * machine: silent sign-in fails (no account authorised yet) and the sign-in page signs in this
 * device's one Huawei account at once, so the app's sign-in runs to its end.
 * AccountSignInHubActivity: the sign-in page. It shows nothing and finishes at once with RESULT_OK
 * and the device's account (display name, openId) for parseAuthResultFromIntent. The manifest must
 * declare it (the real kit's AAR manifest declares its own hub activity).
 */
package com.huawei.hms.account.internal.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountSignInHubActivity extends Activity {
    /** Status: no Huawei account is signed in on the device. */
    public static final int STATUS_NOT_SIGNED_IN = 2001;
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_OPEN_ID = "open_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one Huawei account of this device.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DISPLAY_NAME, "华为用户").putExtra(EXTRA_OPEN_ID, "stubHuaweiOpenId0001"));
        finish();
    }
}
