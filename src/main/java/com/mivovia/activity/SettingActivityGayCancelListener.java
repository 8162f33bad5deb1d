/*
 * Cancel listener for a feedback prompt that clears SettingActivityGay's shared in-progress flag,
 * so another feedback prompt can be opened.
 */
package com.mivovia.activity;

import android.content.DialogInterface;

class SettingActivityGayCancelListener implements DialogInterface.OnCancelListener
{
    final SettingActivityGay owner;
    SettingActivityGayCancelListener(SettingActivityGay owner)
    {
        this.owner = owner;
    }

    public void onCancel(DialogInterface dialogInterface) {
        SettingActivityGay.submitFeedBacking = false;
    }
}
