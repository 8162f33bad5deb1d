/*
 * Helper bound to a MenuActivity that handles the settings rows inside that activity's layout,
 * following SettingActivity's item handling through the host. There are three differences: the
 * account-settings row opens AccountSettingsActivityGay with no null check, exit calls the host's
 * exitApplication without asking for confirmation, and feedback is typed into a multi-line edit
 * dialog that needs at least five characters before it is posted on a background task. onCreate
 * must be called once the host's content view holds the items container.
 */
package com.mivovia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.dialogs.RichMutilineEditDialog;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mobclick.android.MobclickAgent;

public class SettingActivityGay {


    /**
     * Package-private static flag. This class never sets it, but SettingActivityGayCancelListener
     * and SettingActivityGayPromptCallback reset it to false.
     */
    static boolean submitFeedBacking = false;

    /**
     * Host activity that supplies the context, views, dialogs and startActivity for every action
     * here.
     */
    MenuActivity activity;

    public SettingActivityGay(MenuActivity activity)
    {
        this.activity = activity;
    }

    private String getString(int rid) {
        return activity.getString(rid);
    }

    private TnActivity getTnActivity() {
        return activity;
    }


    public void onCreate() {
        // findViewById on the host returns null if R.id.setting_items_container is not yet in its
        // layout, so this call must come after the host's setContentView.
        setItemClickListeners(this);
    }

    private void onItemClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.modify_account:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "修改账户");
                intent.setClass(activity, EditAccountActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.account_setting_item:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "账户设置");
                intent.setClass(getTnActivity(), AccountSettingsActivityGay.class);
                activity.startActivity(intent);
                break;
            case R.id.setting_message_notify_item:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "消息提醒");
                intent.setClass(activity, SettingMessageNotificationActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.feedback_item:
                feedBack();
                break;
            case R.id.setting_language_item:
                getTnActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS));
                break;
            case R.id.setting_exit_system_item:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "退出系统");
                onExitSystemClicked();
                break;
            default:
                break;
        }
    }


    private void onExitSystemClicked() {
        // Skipped when there is no host; otherwise the host ends the application directly.
        if(getTnActivity()!=null)
            getTnActivity().exitApplication();

    }

    private static void setItemClickListeners(final SettingActivityGay activity) {
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onItemClick(v);
            }
        };

        // Looks the container up through the host, because this class owns no views of its own.
        LinearLayout settingItemsContainer = activity.getTnActivity().findViewById(R.id.setting_items_container);

        int childCount = settingItemsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = settingItemsContainer.getChildAt(i);
            if (v instanceof RelativeLayout) {
                v.setOnClickListener(onItemClickListener);
            }
        }
    }

    protected void onDestroy() {

    }

    private void feedBack() {
        MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "问题反馈");

        RichMutilineEditDialog dialog = new RichMutilineEditDialog(getTnActivity());
        dialog.setRawInputType( InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE );
        dialog.setIcon(R.drawable.logo);
        dialog.setText("");
        dialog.hideFaceBtn();
        dialog.setTitle("请输入要反馈的内容.");
        dialog.setOnSureClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dl, int which) {
                // The dialog text is read when the sure button is clicked, and the session account
                // is fetched at the same moment.
                String value=dialog.getText().toString();
                final Account account = AppFactory.getSession();
                // Length is counted in UTF-16 chars. For example, "abcd" (4) is rejected with an
                // alert and no request is sent, while "abcde" (5) is sent.
                if(value.length()<5) {
                    activity.alert("请输入5个字符以上，才能进行反馈。");
                    return;
                }
                AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        activity.showProgressDialog("正在提交反馈...");
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        // Background thread: the decimal user id text is decoded back to an int
                        // and sent along with the feedback text.
                        return NetAccess.sendFeedBack(Integer.decode(params[0]), params[1]).getResult();
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        // Only Boolean.TRUE counts as success, so a null result is logged and
                        // shown as a failure.
                        if (Boolean.TRUE.equals(success))
                            MobclickAgent.onEvent(SettingActivityGay.this.getTnActivity(), "tn_setting", "反馈成功");
                        activity.closeProgressDialog();
                        Toast.makeText(activity, Boolean.TRUE.equals(success) ? R.string.feedback_ok : R.string.feedback_fail, Toast.LENGTH_SHORT).show();
                    }
                };
                task.execute(String.valueOf(account.getUsrId()), value);
            }

        });

        dialog.show();
    }
}
