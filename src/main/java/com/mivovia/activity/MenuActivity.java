/*
 * Hosts five menu panels as static helpers and forwards this activity's lifecycle, button, key,
 * context-menu and result callbacks to them, so each panel owns its own view logic. Callbacks tied
 * to the visible screen go only to the panel chosen by the inherited currentIndex (1 to 5);
 * creation, start, stop and destroy go to all five. Five broadcast receivers are registered in
 * onCreate and removed in onDestroy, each guarded by its own flag. A repeating alarm broadcast
 * runs only between onStart and onStop.
 */
package com.mivovia.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.mivovia.R;
import com.mivovia.domain.Message;
import com.mivovia.dto.Presence;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;
import com.mivovia.system.GlobalData;
import com.mivovia.utils.TaonanUtil;
import com.mivovia.utils.UpdateVersionUtils;
import com.dalranix.core.utils.LogUtils;

import java.util.Stack;

// 主界面
public class MenuActivity extends BasicMenuActivity {

    /**
     * Broadcast action used both for the alarm's PendingIntent and for the timerReceiver filter,
     * so both sides must keep this exact string.
     */
    private static final String ACTION_TIMER_IN_MENU = "gay59.intent.menu.action.ACTION_TIMER_IN_MENU";
    private AlarmManager alarm;
    private boolean timerReceiverRegister = false;
    /**
     * Receives the alarm broadcast every five minutes while the activity is started; its body does
     * nothing.
     */
    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private boolean raonanMessageReceiverRegister = false;
    /**
     * Registered with priority 1000 and a broadcast permission, so in an ordered broadcast it runs
     * before lower-priority receivers of the same action.
     */
    private BroadcastReceiver gay59MessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 主页接受到聊天消息后，发刷新UI消息
            Bundle bundle = getResultExtras(true);
            // getResultExtras(true) creates the result bundle if none exists; the flag travels
            // with the ordered broadcast to receivers that run after this one.
            bundle.putBoolean("message_menu_received", true);

            // 聊天消息,更新未读消息.
            Message message = (Message) intent
                    .getSerializableExtra("message");
            LogUtils.log("Receive Message[MenuActivity.gay59MessageReceiver.onReceive]"
                    + message);

            // Messages whose sender equals Config.JABBER_SYSTEM_ACCOUNT skip the unread count and
            // the first, fourth and fifth panels; only the second panel sees them.
            if (!Config.JABBER_SYSTEM_ACCOUNT
                    .equals(message.getSenderId())) {
                GlobalData.receiveMessage(message.getSenderId(),
                        message.getId(), 1);
                MenuFirstPanel.updateUI(intent, 4);
            }
            // The second panel is refreshed and handed the message for every sender, including the
            // system account.
            MenuSecondPanel_1
                    .updateUI(
                            intent,
                            4);
            MenuSecondPanel_1.onReceivedMessage(message);
            if (!Config.JABBER_SYSTEM_ACCOUNT
                    .equals(message.getSenderId())) {
                MenuFourPanel
                        .updateUI(
                                intent,
                                4);
                MenuFivePanelGay
                        .updateUI(
                                intent,
                                4);
                // Only non-system senders are recorded as recent chat partners.
                TaonanUtil.markRecentChatUser(context,
                        message.getSenderId());
            }
        }
    };

    /**
     * Lets onResume call onFirstResume once per activity instance, not on every return to the
     * foreground.
     */
    private boolean isFirstResume = true;

    private boolean updateUiReceiverRegister = false;
    private BroadcastReceiver updateUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "action" extra yields -1, and such intents are ignored rather than passed
            // to the panels.
            int action = intent.getIntExtra("action", -1);
            if (-1 == action)
                return;

            MenuFirstPanel.updateUI(intent, action);
            MenuSecondPanel_1.updateUI(intent, action);
            MenuThreePanel.updateUI(intent, action);
            MenuFourPanel.updateUI(intent, action);
            MenuFivePanelGay.updateUI(intent, action);
        }
    };

    /**
     * Registration happens before the panels' onCreate, so broadcasts can reach panel update
     * methods as soon as the activity exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        registerOrCancelPresenceReceiver(true);
        registerOrCancelTimerReceiver(true);
        registerRaonanMessageReceiver(true);
        registerOrCancelUpdateUiReceiver(true);
        registerOrCancelUpdateCollectionUiReceiver(true);
        MenuFirstPanel.onCreate(this, savedInstanceState);
        MenuSecondPanel_1.onCreate(this, savedInstanceState);
        MenuThreePanel.onCreate(this, savedInstanceState);
        MenuFourPanel.onCreate(this, savedInstanceState);
        MenuFivePanelGay.onCreate(this, savedInstanceState);

        // Fetched here because startTimer, which runs later in onStart, needs it.
        alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        // When the launching intent carries register=true, the new-user tips and the profile tips
        // layout are shown.
        if (getIntent().getBooleanExtra("register", false)) {
            TaonanUtil.showNewUserTips(MenuActivity.this);
            View profileLayout = findViewById(R.id.profile_tips_layout);
            profileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 首次进入菜单时的处理，并检查版本更新
     */
    protected void onFirstResume() {
        // Runs after super.onResume on the first resume only, through the isFirstResume guard.
        TaonanUtil.afterInMenu(this);
        UpdateVersionUtils.checkVersion(this);
    }

    @Override
    protected void onStart() {
        MenuFirstPanel.onStart(this);
        MenuSecondPanel_1.onStart(this);
        MenuThreePanel.onStart(this);
        MenuFourPanel.onStart(this);
        MenuFivePanelGay.onStart(this);

        // The timer starts after all panels have started; onStop cancels it before stopping them.
        this.startTimer();
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.stopTimer();
        MenuFirstPanel.onStop(this);
        MenuSecondPanel_1.onStop(this);
        MenuThreePanel.onStop(this);
        MenuFourPanel.onStop(this);
        MenuFivePanelGay.onStop(this);
        super.onStop();
    }

    private void startTimer() {
        Intent intent = new Intent(ACTION_TIMER_IN_MENU);
        // Request code 0 with a fixed action means stopTimer builds a PendingIntent that matches
        // this one, which is what lets alarm.cancel find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this.getApplicationContext(), 0, intent, 0);// 300000 5分钟

        // First fire 5 * 60 * 1000 = 300000 ms after now on the elapsed clock, then every 300000
        // ms; the WAKEUP type wakes the device to deliver it.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5 * 60 * 1000, 5 * 60 * 1000,
                pendingIntent);
    }

    /**
     * Rebuilds an equal Intent instead of storing the PendingIntent; if the action or request code
     * here differs from startTimer, the alarm keeps running.
     */
    private void stopTimer() {
        Intent intent = new Intent(ACTION_TIMER_IN_MENU);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this.getApplicationContext(), 0, intent, 0);
        alarm.cancel(pendingIntent);
    }

    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            onFirstResume();
        }
        // Only the visible panel is resumed; an index outside 1 to 5 resumes none.
        switch (this.currentIndex) {
            case 1:
                MenuFirstPanel.onResume(this);
                break;
            case 2:
                MenuSecondPanel_1.onResume(this);
                break;
            case 3:
                MenuThreePanel.onResume(this);
                break;
            case 4:
                MenuFourPanel.onResume(this);
                break;
            case 5:
                MenuFivePanelGay.onResume(this);
                break;
            default:
                break;
        }
    }

    /**
     * Only panel 3 handles context items; on any other panel the method still returns true, so the
     * item counts as consumed.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        switch (this.currentIndex) {
            case 3:
                handled = MenuThreePanel.onContextItemSelected(item);
                break;
            default:
                break;
        }
        return handled;
    }

    protected void onFirstButtonClick() {
        MenuFirstPanel.onFocus(this);
    }

    protected void onSecondButtonClick() {
        MenuSecondPanel_1.onFocus(this);
    }

    protected void onThreeButtonClick() {
        MenuThreePanel.onFocus(this);
    }

    @Override
    protected void onIntoPanel(Stack<Integer> stack) {
    }

    /**
     * With the navigation history empty there is no panel to go back to, so the app exits.
     */
    protected void onHistoryStackEmpty() {
        exitApplication();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is offered first to panel 3, 2 or 4 (panel 4 gets the full key event); panels 1 and
        // 5, or a panel that returns false, fall back to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle BACK
            if (currentIndex == 3) {
                handled = MenuThreePanel.onBackKeyDown();
            } else if (currentIndex == 2) {
                handled = MenuSecondPanel_1.onBackKeyDown();
            } else if (currentIndex == 4) {
                handled = MenuFourPanel.onKeyDown(keyCode, event);
            }
            if (!handled)
                handled = super.onKeyDown(keyCode, event);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: receivers are removed first, then every panel is destroyed, then the
        // base class.
        registerOrCancelPresenceReceiver(false);
        registerOrCancelTimerReceiver(false);
        registerRaonanMessageReceiver(false);
        registerOrCancelUpdateUiReceiver(false);
        registerOrCancelUpdateCollectionUiReceiver(false);
        MenuFirstPanel.onDestroy(this);
        MenuSecondPanel_1.onDestroy(this);
        MenuThreePanel.onDestroy(this);
        MenuFourPanel.onDestroy(this);
        MenuFivePanelGay.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onFourButtonClick() {
        MenuFourPanel.onFocus(this);
    }

    @Override
    protected void onFiveButtonClick() {
        MenuFivePanelGay.onFocus(this);
    }

    @Override
    protected void onTopBarSearchButtonClicked() {
        // There is no default branch, so an index outside 1 to 5 makes this button do nothing.
        switch (this.currentIndex) {
            case 1:
                MenuFirstPanel.onTopBarRightButtonClicked();
                break;
            case 2:
                MenuSecondPanel_1.onTopBarRightButtonClicked();
                break;
            case 3:
                MenuThreePanel.onTopBarRightButtonClicked();
                break;
            case 4:
                MenuFourPanel.onTopBarRightButtonClicked();
                break;
            case 5:
                MenuFivePanelGay.onTopBarRightButtonClicked();
                break;
        }
    }

    @Override
    protected void onTopBarReturnButtonClicked() {
        // Panel 5 and any other index fall to the base class's return behaviour, unlike the search
        // button.
        switch (this.currentIndex) {
            case 1:
                MenuFirstPanel.onTopBarLeftButtonClicked();
                break;
            case 2:
                MenuSecondPanel_1.onTopBarLeftButtonClicked();
                break;
            case 3:
                MenuThreePanel.onTopBarLeftButtonClicked();
                break;
            case 4:
                MenuFourPanel.onTopBarLeftButtonClicked();
                break;
            default:
                super.onTopBarReturnButtonClicked();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to panels 3, 1 and 4 in that order whatever panel is current, so each panel
        // must ignore request codes it did not start.
        MenuThreePanel.onActivityResult(requestCode, resultCode, data);
        MenuFirstPanel.onActivityResult(requestCode, resultCode, data);
        MenuFourPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCropImage(String imageFilePath) {
        // Only panel 4 receives cropped image paths.
        MenuFourPanel.onCropImage(imageFilePath);
    }

    /**
     * The flag makes repeated calls with the same argument do nothing, so double registration or
     * double removal is avoided.
     */
    private void registerRaonanMessageReceiver(boolean reg) {
        if (reg) {
            if (!raonanMessageReceiverRegister) {
                IntentFilter chatRecieverFilter = new IntentFilter(
                        TaonanAction.ACTION_RECEIVED_MESSAGE);
                // High priority puts this receiver early in the ordered delivery of
                // received-message broadcasts.
                chatRecieverFilter.setPriority(1000);
                // Only senders that hold TaonanAction.PERMISSION_BROADCAST can deliver to this
                // receiver; a null handler means onReceive runs on the main thread.
                registerReceiver(gay59MessageReceiver, chatRecieverFilter, TaonanAction.PERMISSION_BROADCAST, null);
                raonanMessageReceiverRegister = true;
            }
        } else {
            if (raonanMessageReceiverRegister) {
                // Any exception from unregistering is swallowed and the flag is still cleared, so
                // onDestroy always finishes.
                try {
                    unregisterReceiver(gay59MessageReceiver);
                } catch (Exception e) {
                    // nothing
                }
                raonanMessageReceiverRegister = false;
            }
        }
    }

    /**
     * Same flag-guarded pattern as the message receiver, but only IllegalArgumentException, thrown
     * when the receiver is not registered, is swallowed.
     */
    private void registerOrCancelUpdateUiReceiver(boolean register) {
        if (register) {
            if (!updateUiReceiverRegister) {
                registerReceiver(updateUiReceiver,
                        TaonanAction.UPDATE_UI_FILTER);
                updateUiReceiverRegister = true;
            }
        } else {
            if (updateUiReceiverRegister) {
                try {
                    unregisterReceiver(updateUiReceiver);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
                updateUiReceiverRegister = false;
            }
        }
    }

    private boolean collectionReceiverRegister = false;
    /**
     * Like updateUiReceiver but only for collection changes, and only the first and second panels
     * are told.
     */
    private BroadcastReceiver updateCollectionUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("action", -1);
            if (-1 == action)
                return;

            MenuFirstPanel.updateCollectionUI(intent, action);
            MenuSecondPanel_1.updateCollectionUI(intent, action);
        }
    };

    private void registerOrCancelUpdateCollectionUiReceiver(boolean register) {
        if (register) {
            if (!collectionReceiverRegister) {
                registerReceiver(updateCollectionUiReceiver,
                        TaonanAction.COLLECTION_UPDATE_FILTER);
                collectionReceiverRegister = true;
            }
        } else {
            if (collectionReceiverRegister) {
                try {
                    unregisterReceiver(updateCollectionUiReceiver);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
                collectionReceiverRegister = false;
            }
        }
    }

    /**
     * Binds timerReceiver to the alarm action; registration lasts from onCreate to onDestroy while
     * the alarm itself runs only from onStart to onStop.
     */
    private void registerOrCancelTimerReceiver(boolean register) {
        if (register) {
            if (!timerReceiverRegister) {
                registerReceiver(timerReceiver,
                        new IntentFilter(ACTION_TIMER_IN_MENU));
                timerReceiverRegister = true;
            }
        } else {
            if (timerReceiverRegister) {
                try {
                    unregisterReceiver(timerReceiver);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
                timerReceiverRegister = false;
            }
        }
    }

    private boolean presenceReceiverRegister = false;
    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The presence is read here and captured as final so the Runnable can hand it to the
            // second panel.
            final Presence presence = (Presence) intent
                    .getSerializableExtra("presence");
            // runOnUiThread runs the update at once when already on the UI thread and posts it
            // otherwise, so the panel is always touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuSecondPanel_1.onPresence(presence);
                }
            });
        }
    };

    /**
     * Presence updates reach only the second panel; removal swallows any exception, as the message
     * receiver's does.
     */
    private void registerOrCancelPresenceReceiver(boolean register) {
        if (register) {
            if (!presenceReceiverRegister) {
                registerReceiver(presenceReceiver,
                        TaonanAction.RECEIVED_PRESENCE_FILTER);
                presenceReceiverRegister = true;
            }
        } else {
            if (presenceReceiverRegister) {
                try {
                    unregisterReceiver(presenceReceiver);
                } catch (Exception e) {
                    // nothing
                }
                presenceReceiverRegister = false;
            }
        }
    }

}
