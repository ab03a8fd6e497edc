/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no Huawei account or HMS
 * Core on this machine, so every sign-in fails with an ApiException and the app's error path runs.
 * AccountSignInHubActivity: the sign-in page. It shows nothing and finishes at once with
 * RESULT_CANCELED and status 2001 (no Huawei account signed in). The manifest must declare it
 * (the real kit's AAR manifest declares its own hub activity).
 */
package com.huawei.hms.account.internal.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountSignInHubActivity extends Activity {
    /** Status: no Huawei account is signed in on the device. */
    public static final int STATUS_NOT_SIGNED_IN = 2001;
    public static final String EXTRA_STATUS_CODE = "status_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, STATUS_NOT_SIGNED_IN));
        finish();
    }
}
