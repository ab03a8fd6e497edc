/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no HMS Core on this
 * machine: silent sign-in fails (no account authorised yet) and the sign-in page signs in this
 * device's one Huawei account at once, so the app's sign-in runs to its end.
 * AccountAuthManager: entry point; parses the sign-in page's result.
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

    /** Reads the sign-in page's result: the account it signed in, else a failure (not signed in). */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data != null && data.hasExtra(AccountSignInHubActivity.EXTRA_OPEN_ID)) {
            return Tasks.fromResult(new AuthAccount(data.getStringExtra(AccountSignInHubActivity.EXTRA_DISPLAY_NAME),
                    data.getStringExtra(AccountSignInHubActivity.EXTRA_OPEN_ID)));
        }
        return Tasks.fromException(new ApiException(AccountSignInHubActivity.STATUS_NOT_SIGNED_IN));
    }
}
