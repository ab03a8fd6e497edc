/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no Huawei account or HMS
 * Core on this machine, so every sign-in fails with an ApiException and the app's error path runs.
 * AccountAuthManager: entry point; parses the sign-in result (always a failure here).
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.account.internal.ui.activity.AccountSignInHubActivity;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity);
    }

    /** Reads the sign-in activity's result: a failure with the status code it carries. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        int status = data == null ? AccountSignInHubActivity.STATUS_NOT_SIGNED_IN
                : data.getIntExtra(AccountSignInHubActivity.EXTRA_STATUS_CODE,
                AccountSignInHubActivity.STATUS_NOT_SIGNED_IN);
        return Tasks.fromException(new ApiException(status));
    }
}
