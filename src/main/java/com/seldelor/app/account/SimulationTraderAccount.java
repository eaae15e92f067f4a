/*
 * Trading account whose cash balance is stored per user through SqliteAccountObject.
 * loadCashAccount, which runs on reset, reads the logged-in user's row and keeps it in accountEl.
 * saveCashAccount uses that row's userId, so reset must run before any sale writes the balance
 * back. The context must be an Activity whose application is a LazyApplication.
 */
package com.seldelor.app.account;

import android.app.Activity;
import android.content.Context;

import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.AccountElement;

/**
 * 模拟交易账号
 *
 */
public class SimulationTraderAccount extends TraderAccount {

    /**
     * Row loaded by the last reset; it is the source of the userId used when saving.
     */
    private AccountElement accountEl;

    public SimulationTraderAccount(Context context) {
        super(context);
    }

    @Override
    protected double loadCashAccount(){
        Activity act = (Activity) context;
        LazyApplication mApp = (LazyApplication) act.getApplication();

        SqliteAccountObject sqliteObj = SqliteAccountObject.getInstance(context);
        accountEl = sqliteObj.getAccount(mApp.getUserElement().userId);
        return accountEl.account;
    }

    @Override
    protected void saveCashAccount(){
        SqliteAccountObject sqliteObj = SqliteAccountObject.getInstance(context);
        // Writes the current cash balance after each sale, since turnInValue calls this.
        sqliteObj.setAccount(accountEl.userId, getCashValue());
    }
}
