/*
 * Portfolio that starts from a fixed 100000.0 in cash and whose settle does nothing.
 */
package app.trade.account;

import android.content.Context;

/**
 * 虚拟账户
 */
public class VirtualAccount extends Portfolio {

    public VirtualAccount(Context context) {
        super(context);
    }

    @Override
    public double startingCash() {
        return 100000.0;
    }

    @Override
    public void settle() {

    }
}
