/*
 * Settings panel of the main menu. onCreate publishes the activity in MenuFivePanel and builds the
 * SettingActivityGay helper that handles the settings; onFocus shows only the settings title;
 * onDestroy tears the helper down and clears both static references.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivovia.R;

/**
 * 设置面板：设置项由 SettingActivityGay 处理。
 */
public class MenuFivePanelGay
{
    private static SettingActivityGay setting;

    public static void onCreate(MenuActivity activity, Bundle savedInstanceState)
    {
        MenuFivePanel.menuActivity = activity;
        setting = new SettingActivityGay(activity);
        setting.onCreate();
    }

    public static void onFocus(MenuActivity activity)
    {
        // Order is left button, title, third element, right button, so only the title shows.
        activity.setTopBarElementsVisibility(new int[]{View.GONE, View.VISIBLE, View.GONE, View.GONE});
        activity.setTopBarCenterText(R.string.settings);
    }

    public static void updateUI(Intent intent, int action)
    {
    }

    public static void onTopBarRightButtonClicked()
    {
    }

    public static void onStart(MenuActivity activity)
    {
    }

    public static void onStop(MenuActivity activity)
    {
    }

    public static void onResume(MenuActivity activity)
    {
    }

    public static void onDestroy(MenuActivity activity)
    {
        // The null check covers an onDestroy with no earlier onCreate.
        if (setting != null)
        {
            setting.onDestroy();
        }
        setting = null;
        MenuFivePanel.menuActivity = null;
    }
}
