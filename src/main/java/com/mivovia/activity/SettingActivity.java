/*
 * Settings screen: every tappable row in the settings list goes through one click handler, which
 * opens the matching screen, the system language settings, an exit confirmation or a feedback
 * prompt. Feedback text is sent to the server on a background task along with the session user id.
 * A static flag blocks a second prompt until the first one is cancelled or its request finishes. A
 * broadcast receiver for the received-presence filter is registered in onCreate and unregistered
 * in onDestroy, and a boolean guard keeps each of these steps to at most once.
 */
package com.mivovia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.service.TaonanAction;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.ui.TopBarView;
import com.mobclick.android.MobclickAgent;

public class SettingActivity extends TnActivity {
    /**
     * Static, so every instance of this screen shares it. It is true from the moment the feedback
     * prompt opens until the prompt is cancelled or the submit task reaches onPostExecute.
     */
    private static boolean submitFeedBacking = false;
    /**
     * Tracks whether presenceReceiver is registered right now. This keeps registerReceiver from
     * being called twice, and lets unregisterReceiver run only after a registration, since it
     * throws for a receiver that is not registered.
     */
    private boolean presenceReceiverRegister = false;
    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { }
    };

    private TopBarView.TopBarButtonListener topBarListener = new TopBarView.TopBarButtonListener() {
        @Override
        public void onTopBarRightButtonClicked() {
        }

        @Override
        public void onTopBarLeftButtonClicked() {
            // The left top-bar button closes this screen, and the right button does nothing.
            SettingActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);
        TopBarView.addTopBarLogic(this, topBarListener, new int[] { View.VISIBLE, View.GONE, View.GONE, View.VISIBLE });
        TopBarView.setCenterText(this, getString(R.string.settings));
        // Runs after setContentView so that the items container can be found by its id.
        setItemClickListeners(this);
        registerPresenceReceiver();
    }

    /**
     * Dispatches on the clicked row's view id, and ids not listed are ignored. Every item except
     * the language one logs a tn_setting analytics event with a label; the feedback item logs it
     * inside feedBack, and the account-settings item only when it goes ahead.
     */
    private void onItemClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.modify_account:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "修改账户");
                intent.setClass(this, EditAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.account_setting_item:
                // The intent uses MenuFivePanel.menuActivity as its package context. When that
                // static is null, the tap does nothing, not even the analytics event.
                if (MenuFivePanel.menuActivity != null) {
                    MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "账户设置");
                    intent.setClass(MenuFivePanel.menuActivity, AccountSettingsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.setting_message_notify_item:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "消息提醒");
                intent.setClass(this, SettingMessageNotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_item:
                feedBack();
                break;
            case R.id.setting_language_item:
                // Opens the system locale settings rather than an in-app screen.
                startActivity(new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS));
                break;
            case R.id.setting_exit_system_item:
                MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "退出系统");
                onExitSystemClicked();
                break;
            default:
                break;
        }
    }

    private void registerPresenceReceiver() {
        if (!presenceReceiverRegister) {
            registerReceiver(presenceReceiver,
                    TaonanAction.RECEIVED_PRESENCE_FILTER);
            presenceReceiverRegister = true;
        }
    }

    private void unregisterPresenceReceiver() {
        if (presenceReceiverRegister) {
            unregisterReceiver(presenceReceiver);
            presenceReceiverRegister = false;
        }
    }

    private void onExitSystemClicked() {
        // Asks for confirmation first. Only the confirm callback starts ExitActivity; cancel
        // leaves the screen as it is.
        ActivityGlobal.alert(this, getString(R.string.sure_to_exit),
                true, new ActivityGlobal.AlertCallback() {
                    @Override
                    public void do_something() {
                        Intent i = new Intent();
                        i.setClass(SettingActivity.this, ExitActivity.class);
                        startActivity(i);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Static helper that takes the activity as a parameter. Only direct RelativeLayout children of
     * the items container get the shared listener, so nested rows and other view types are not
     * made clickable here.
     */
    private static void setItemClickListeners(final SettingActivity activity) {
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onItemClick(v);
            }
        };

        LinearLayout settingItemsContainer = activity.findViewById(R.id.setting_items_container);

        int childCount = settingItemsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = settingItemsContainer.getChildAt(i);
            if (v instanceof RelativeLayout) {
                v.setOnClickListener(onItemClickListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPresenceReceiver in onCreate; the flag makes this call do nothing if
        // registration never happened.
        unregisterPresenceReceiver();
    }

    private void feedBack() {

        MobclickAgent.onEvent(this.getTnActivity(), "tn_setting", "问题反馈");

        // While the flag is set, meaning a prompt is open or a submit is running, a tap only logs
        // the analytics event and shows nothing.
        if (!submitFeedBacking) {
            submitFeedBacking = true;
            ActivityGlobal.prompt(
                    this,
                    R.string.feedback_title,
                    R.string.feedback_title,
                    "",
                    true,
                    true,
                    new ActivityGlobal.PromptCallback() {
                        @Override
                        public void do_something(final String value) {
                            // The session account is read when the user confirms, and its user id
                            // is passed to the task as a string parameter.
                            final Account account = AppFactory.getSession();
                            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                                @Override
                                protected void onPreExecute() {
                                    SettingActivity.this.showProgressDialog("正在提交反馈...");
                                }

                                @Override
                                protected Boolean doInBackground(String... params) {
                                    // Runs off the main thread. Integer.decode turns the decimal
                                    // user id text back into an int, and the network response's
                                    // getResult value becomes the task result.
                                    return NetAccess.sendFeedBack(Integer.decode(params[0]), params[1]).getResult();
                                }

                                @Override
                                protected void onPostExecute(Boolean success) {
                                    // Clears the flag whatever the result; only a true
                                    // result counts and is reported as success.
                                    if (Boolean.TRUE.equals(success))
                                        MobclickAgent.onEvent(SettingActivity.this.getTnActivity(), "tn_setting", "反馈成功");
                                    closeProgressDialog();
                                    submitFeedBacking = false;
                                    Toast.makeText(SettingActivity.this, Boolean.TRUE.equals(success) ? R.string.feedback_ok : R.string.feedback_fail, Toast.LENGTH_SHORT).show();
                                }
                            };
                            task.execute(String.valueOf(account.getUsrId()), value);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling the prompt also clears the flag, since no task will run
                            // to clear it.
                            submitFeedBacking = false;
                        }
                    }, 0);
        }
    }
}
