/*
 * Catches each outgoing call broadcast and, when pattern mode is stored, the number is present and
 * it is not an emergency number, cancels the call and opens ConfirmLockPattern with a call prompt.
 * A stored pending-call flag lets exactly one call through and is cleared on the way.
 */
package com.rennotor.android.mocallconfirm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

public class MoReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null 
                && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)
                && intent.hasExtra(Intent.EXTRA_PHONE_NUMBER)
                && LockPatternUtils.isLockPatternEnabledEx(context)
                && !PhoneNumberUtils.isEmergencyNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))
            ) {

            // The flag is one-shot: it is reset to false here, so the next outgoing call is
            // intercepted again.
            if (Setting.getFlag(context)) {
                Setting.setFlag(context, false);
                return;
            }
            // Null result data cancels the call; the incoming intent is reused, so its number
            // extra reaches ConfirmLockPattern, and NEW_TASK is needed because a receiver context
            // has no task of its own.
            setResultData(null);
            intent.setClass(context, ConfirmLockPattern.class);
            intent.putExtra("com.appassionato7.mocallconfirm.ConfirmLockPattern.header", context.getText(R.string.call_dialog_title));
            intent.putExtra("com.appassionato7.mocallconfirm.ConfirmLockPattern.footer", context.getText(R.string.call_dialog_msg));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Log.e("MoReceiver", "intent is discarded:" + intent);
        }
    }
    
}
