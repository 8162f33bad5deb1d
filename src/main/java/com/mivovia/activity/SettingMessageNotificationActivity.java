/*
 * Notification preferences screen with three radio groups, for the cvs, nfc and uool settings,
 * filled from the NotificationConfig loaded in onCreate. Each tap on a row checks its button by
 * hand and calls the matching makeUse method on that config. Changes stay in memory only until the
 * left top-bar button or the back key writes config.toString() to shared preferences under
 * notification_config. Button states are managed by hand: every RadioButton in a group, however
 * deeply nested, is unchecked before one is checked.
 */
package com.mivovia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mivovia.R;
import com.mivovia.dto.NotificationConfig;
import com.mivovia.factory.AppFactory;
import com.mivovia.ui.TopBarView;

/**
 * 设置消息提示界面
 *
 */
public class SettingMessageNotificationActivity extends TnActivity {
    /**
     * Loaded once in onCreate and changed by each row tap; this same instance is serialized when
     * saving.
     */
    private NotificationConfig config;

    private TopBarView.TopBarButtonListener topBarListener = new TopBarView.TopBarButtonListener() {
        @Override
        public void onTopBarRightButtonClicked() {
        }
        @Override
        public void onTopBarLeftButtonClicked() {
            // Saves before finishing, so the Done button keeps the choices.
            saveNotificationConfig();
            SettingMessageNotificationActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_message_notification);
        TopBarView.addTopBarLogic(this, topBarListener, new int[] {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE});
        TopBarView.setCenterText(this, getString(R.string.setting_message_notification));
        TopBarView.setLeftText(this, getString(R.string.done));
        // Must be loaded before initForActivity, which reads it.
        this.config = NotificationConfig.get();
        initForActivity();
        setItemClickListeners(this);
    }

    /**
     * Each group is cleared, then every button whose config flag is true is checked. If no flag in
     * a group is true, nothing is checked; if several are true, several buttons stay checked.
     */
    private void initForActivity() {
        final RadioGroup rg = findViewById(R.id.cvs_nfc_radio_group);
        clearChecked(rg);

        if (config.isCvsNothing()) {
            ((RadioButton) findViewById(R.id.cvs_nfc_nothing_checkbox)).setChecked(true);
        }

        if (config.isCvsVibrate()) {
            ((RadioButton)findViewById(R.id.cvs_nfc_vibrate_checkbox)).setChecked(true);
        }

        if (config.isCvsAudio()) {
            ((RadioButton)findViewById(R.id.cvs_nfc_audio_checkbox)).setChecked(true);
        }

        if (config.isCvsAudioVibrate()) {
            ((RadioButton)findViewById(R.id.cvs_nfc_audio_vibrate_checkbox)).setChecked(true);
        }

        final RadioGroup nfcNfcRG = findViewById(R.id.nfc_nfc_radio_group);
        clearChecked(nfcNfcRG);

        if (config.isNfcNothing()) {
            ((RadioButton)findViewById(R.id.nfc_nfc_nothing_checkbox)).setChecked(true);
        }

        if (config.isNfcVibrate()) {
            ((RadioButton)findViewById(R.id.nfc_nfc_vibrate_checkbox)).setChecked(true);
        }

        if (config.isNfcAudio()) {
            ((RadioButton)findViewById(R.id.nfc_nfc_audio_checkbox)).setChecked(true);
        }

        if (config.isNfcAudioVibrate()) {
            ((RadioButton)findViewById(R.id.nfc_nfc_audio_vibrate_checkbox)).setChecked(true);
        }

        final RadioGroup uoolRG = findViewById(R.id.uool_nfc_radio_group);
        clearChecked(uoolRG);

        if (config.isUoolNothing()) {
            ((RadioButton) findViewById(R.id.uool_nfc_nothing_checkbox)).setChecked(true);
        }

        if (config.isUoolNotification()) {
            ((RadioButton)findViewById(R.id.uool_nfc_notification_checkbox)).setChecked(true);
        }
    }

    /**
     * The row id picks both the radio group and button to show and the config method to call, so
     * the two must stay in step. Ids not listed are ignored and change nothing.
     */
    private void onItemClick (View view) {
        switch(view.getId()){
            case R.id.cvs_nfc_nothing_item:
                switchCheckBox(R.id.cvs_nfc_radio_group, R.id.cvs_nfc_nothing_checkbox);
                config.makeUseCvsNothing();
                break;
            case R.id.cvs_nfc_vibrate_item:
                switchCheckBox(R.id.cvs_nfc_radio_group, R.id.cvs_nfc_vibrate_checkbox);
                config.makeUseCvsVibrate();
                break;
            case R.id.cvs_nfc_audio_item:
                switchCheckBox(R.id.cvs_nfc_radio_group, R.id.cvs_nfc_audio_checkbox);
                config.makeUseCvsAudio();
                break;
            case R.id.cvs_nfc_audio_vibrate_item:
                switchCheckBox(R.id.cvs_nfc_radio_group,R.id.cvs_nfc_audio_vibrate_checkbox);
                config.makeUseCvsAudioVibrate();
                break;
            case R.id.nfc_nfc_nothing_item:
                switchCheckBox(R.id.nfc_nfc_radio_group, R.id.nfc_nfc_nothing_checkbox);
                config.makeUseNfcNothing();
                break;
            case R.id.nfc_nfc_vibrate_item:
                switchCheckBox(R.id.nfc_nfc_radio_group, R.id.nfc_nfc_vibrate_checkbox);
                config.makeUseNfcVibrate();
                break;
            case R.id.nfc_nfc_audio_item:
                switchCheckBox(R.id.nfc_nfc_radio_group, R.id.nfc_nfc_audio_checkbox);
                config.makeUseNfcAudio();
                break;
            case R.id.nfc_nfc_audio_vibrate_item:
                switchCheckBox(R.id.nfc_nfc_radio_group, R.id.nfc_nfc_audio_vibrate_checkbox);
                config.makeUseNfcAudioVibrate();
                break;
            case R.id.uool_nfc_notification_item:
                switchCheckBox(R.id.uool_nfc_radio_group, R.id.uool_nfc_notification_checkbox);
                config.makeUseUoolNotification();
                break;
            case R.id.uool_nfc_nothing_item:
                switchCheckBox(R.id.uool_nfc_radio_group, R.id.uool_nfc_nothing_checkbox);
                config.makeUseUoolNothing();
                break;
            default:
                break;
        }
    }

    /**
     * 保存设置
     */
    private void saveNotificationConfig() {
        // commit() writes synchronously before returning, so the value is stored by the time the
        // screen finishes.
        SharedPreferences.Editor editor = AppFactory.getTNSharedPreferences().edit();
        editor.putString("notification_config", config.toString()).commit();
    }

    /**
     * Clears the group before checking one button, because nested buttons are not covered by
     * RadioGroup's own one-checked-at-a-time handling.
     */
    private void switchCheckBox(int groupResId, int btnResId){
        RadioGroup rg = findViewById(groupResId);
        clearChecked(rg);
        ((RadioButton) findViewById(btnResId)).setChecked(true);
    }

    /**
     * Recurses through child ViewGroups so that buttons wrapped in row layouts are reached;
     * RadioGroup itself only tracks RadioButtons that are its direct children.
     */
    private void clearChecked(ViewGroup vg)
    {
        int childCount =  vg.getChildCount();
        for(int i=0;i<childCount; i++) {
            View v = vg.getChildAt(i);
            if(v instanceof RadioButton) {
                ((RadioButton)v).setChecked(false);
            } else if(v instanceof ViewGroup) {
                clearChecked((ViewGroup)v);
            }
        }
    }

    private static void setItemClickListeners(final SettingMessageNotificationActivity activity) {
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onItemClick(v);
            }
        };

        // Rows are RelativeLayouts placed either directly in this container or inside its radio
        // groups.
        LinearLayout container = activity.findViewById(R.id.setting_msg_nfc_items_container);

        setItemClickedListener(container, onItemClickListener);
    }

    private static void setItemClickedListener(LinearLayout layout, View.OnClickListener clickListener) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof RelativeLayout) {
                v.setOnClickListener(clickListener);
            } else if (v instanceof  RadioGroup) {
                // RadioGroup extends LinearLayout, so this cast always succeeds and the recursion
                // reaches rows placed inside a group. Deeper nesting is not searched.
                setItemClickedListener((LinearLayout) v, clickListener);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves on the back key and still lets the default handling close the screen.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            saveNotificationConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

}
