/*
 * Subclass of the generic dialog1 LoadingDialog that takes String inputs and gives a Boolean
 * result. The background step reads a token from params[0] and a user ID from params[1], so
 * callers must pass at least two strings.
 */
package com.cyvelix.civ_ex.dialog1;

import android.app.Activity;

public class LoginLoadingDialog extends LoadingDialog<String, Boolean> {

    private Activity mActivity;

    public LoginLoadingDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
        this.mActivity = activity;

    }

    @Override
    public Boolean doInBackground(String... params) {
        String token = params[0];
        String userID = params[1];

        return null;
    }

    @Override
    public void doStuffWithResult(Boolean result) {
    }

}
