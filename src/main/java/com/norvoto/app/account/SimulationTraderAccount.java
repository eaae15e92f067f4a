/*
 * A trader account backed by the signed-in user's stored account: loadCashAccount reads its cash
 * and saveCashAccount writes its profit.
 */
package com.norvoto.app.account;

import android.app.Activity;
import android.content.Context;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.dbase.sqlite.SqliteAccountObject;
import com.norvoto.app.elements.AccountElement;

public class SimulationTraderAccount extends TraderAccount {

    private AccountElement accountEl;

    public SimulationTraderAccount(Context context) {
        super(context);
    }

    @Override
    protected double loadCashAccount() {
        // context must be an Activity. accountEl is kept so that saveCashAccount has the userId.
        LazyApplication app = (LazyApplication) ((Activity) context).getApplication();
        accountEl = SqliteAccountObject.getInstance(context).getAccount(app.getUserElement().userId);
        return accountEl.account;
    }

    @Override
    protected void saveCashAccount() {
        float gains = 0;
        for (BSAction bsEl : getBsArr()) {
            gains += (bsEl.sellPrice - bsEl.buyPrice) * bsEl.count;
        }
        System.out.println("@@@@@@@@@" + (gains + getProfit()) + "@@@@@@@@" + getBsArr().size());
        // Saves the closed trades' gains plus the open position's profit, truncated to int. A
        // 200-share trade bought at 10.0 and sold at 10.5 adds 100.
        SqliteAccountObject.getInstance(context).setProfit(accountEl.userId, (int) (gains + getProfit()));
    }
}
