/*
 * Prompt callback that submits confirmed feedback text for the session user on a background task,
 * showing a progress dialog on the owner's host activity while it runs. When the task finishes, it
 * logs success, closes the dialog, clears SettingActivityGay's shared in-progress flag and shows a
 * success or failure toast.
 */
package com.mivovia.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.ui.ActivityGlobal;
import com.mobclick.android.MobclickAgent;

class SettingActivityGayPromptCallback implements ActivityGlobal.PromptCallback {
    final SettingActivityGay owner;

    SettingActivityGayPromptCallback(SettingActivityGay owner)
    {
        this.owner = owner;
    }

    public void do_something(final String value) {
        final Account account = AppFactory.getSession();
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                owner.activity.showProgressDialog("正在提交反馈...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Runs off the main thread. The user id arrives as decimal text from
                // String.valueOf, and Integer.decode turns it back into an int.
                return NetAccess.sendFeedBack(Integer.decode(params[0]), params[1]).getResult();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (Boolean.TRUE.equals(success))
                    MobclickAgent.onEvent(owner.activity, "tn_setting", "反馈成功");
                owner.activity.closeProgressDialog();
                // Cleared for both outcomes, so a new feedback prompt can open afterwards.
                SettingActivityGay.submitFeedBacking = false;
                Toast.makeText(owner.activity, Boolean.TRUE.equals(success) ? R.string.feedback_ok : R.string.feedback_fail, Toast.LENGTH_SHORT).show();
            }
        };
        task.execute(String.valueOf(account.getUsrId()), value);
    }

}
