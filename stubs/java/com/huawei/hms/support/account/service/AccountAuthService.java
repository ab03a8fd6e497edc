/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no HMS Core on this
 * machine: silent sign-in fails (no account authorised yet) and the sign-in page signs in this
 * device's one Huawei account at once, so the app's sign-in runs to its end.
 * AccountAuthService: silent sign-in fails with ApiException 2001 (no account signed in); the
 * sign-in intent opens AccountSignInHubActivity, which signs the account in.
 */
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.account.internal.ui.activity.AccountSignInHubActivity;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    private final Activity activity;

    public AccountAuthService(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthAccount> silentSignIn() {
        return Tasks.fromException(new ApiException(AccountSignInHubActivity.STATUS_NOT_SIGNED_IN));
    }

    public Intent getSignInIntent() {
        return new Intent(activity, AccountSignInHubActivity.class);
    }
}
