/*
 * Portfolio backed by the signed-in user's row in the local account table: startingCash uses the
 * row's capital as starting cash, and settle writes closed plus floating profit back as the row's
 * profit. The Context must be an Activity whose application is a LazyApplication.
 */
package app.trade.account;

import android.app.Activity;
import android.content.Context;

import app.database.AccountDatabase;
import app.model.rank.Profile;
import com.norvoto.app.client.LazyApplication;

/**
 * 真实账户
 */
public class LiveAccount extends Portfolio {

    /**
     * 帐号记录
     */
    public Profile profile;

    public LiveAccount(Context context) {
        super(context);
    }

    @Override
    public double startingCash() {
        //从数据库中获得资金情况
        LazyApplication app = (LazyApplication) ((Activity) context).getApplication();
        String userid = app.getUserInfo().userId;

        // Kept so settle can use its label.
        profile = AccountDatabase.getInstance(context).findByUserId(userid);
        return profile.capital;
    }

    @Override
    public void settle() {

        //已平仓的盈亏加上浮盈，写入数据库

        float yk = 0;
        for (Lot lot : getLots()) {

            // Each closed lot adds its realized gain, for example entry 10.0, exit 10.5 and 200
            // shares add 100; the total is truncated to int when stored.
            yk += (lot.exitPrice - lot.entryPrice) * lot.shares;
        }
        System.out.println("@@@@@@@@@" + (getProfit() + yk) + "@@@@@@@@" + getLots().size());
        AccountDatabase.getInstance(context).updateProfit(profile.label, (int) (getProfit() + yk));
    }

}
