/*
 * A trader account that starts from 100000 cash on every reset and persists nothing.
 */
package com.norvoto.app.account;

import android.content.Context;

public class LessonTraderAccount extends TraderAccount {

    public LessonTraderAccount(Context context) {
        super(context);
    }

    @Override
    protected double loadCashAccount() {
        return 100000.0;
    }

    @Override
    protected void saveCashAccount() {
        //do nothing
    }

}
