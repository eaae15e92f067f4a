/*
 * On each alarm broadcast, looks up the account named by the "userid" extra and passes 0.1 to
 * updateTimes while its useTimes is below 5. It then broadcasts a reload intent.
 */
package com.seldelor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.AccountElement;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String userId = intent.getStringExtra("userid");
        System.out.println("  AlarmReceiver **************** " + userId);

        SqliteAccountObject sqliteAccountObject = SqliteAccountObject.getInstance(context);
        AccountElement accountEl = sqliteAccountObject.getAccount(userId);

        // The cap check uses the stored value, so any value just under 5.0 is still updated once
        // more.
        if (accountEl.useTimes < 5.0f) {
            sqliteAccountObject.updateTimes(userId, 0.1f);
        }

        // 此处增加通知系统提示提示信息
        Intent intentReload = new Intent("simumlation.auto.star");
        context.sendBroadcast(intentReload);
    }
}
