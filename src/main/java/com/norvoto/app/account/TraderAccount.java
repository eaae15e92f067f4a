/*
 * Simulates trading one stock with a single all-in position on top of BaseAccount cash.
 * onBuyAction spends cash on whole lots and opens a BSAction. onUpdateAction revalues the position
 * at each new close and calls saveCashAccount. onSellAction returns the proceeds to cash and files
 * the finished BSAction in bsArr. A sell must follow a buy, because it uses the open bsEl and
 * count.
 */
package com.norvoto.app.account;

import android.content.Context;

import com.norvoto.app.stock.elements.TicketElement;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class TraderAccount extends BaseAccount implements Serializable {

    private boolean buyIn = false;
    private float cost;
    private float rise;
    private double count;
    private double value;
    private double profit;

    private BSAction bsEl;
    private ArrayList<BSAction> bsArr = new ArrayList<BSAction>();

    public TraderAccount(Context context) {
        super(context);
    }

    /**
     * 获取当前账户股票持有成本价格
     */
    public float getCost() {
        return cost;
    }

    /**
     * 获取累计收益
     */
    public float getRise() {
        return rise;
    }

    /**
     * 获取当前账户持有股票数量
     */
    public double getCount() {
        return count;
    }

    /**
     * 获取账户当前总资产（股票市值加可用资金）
     */
    public double getValue() {
        return value + getCashValue();
    }

    /**
     * 是否有买进持仓
     */
    public boolean isBuyIn() {
        return buyIn;
    }

    public int getTraderTimes() {
        return bsArr.size();
    }

    public ArrayList<BSAction> getBsArr() {
        return bsArr;
    }

    @Override
    public void reset() {
        super.reset();
        bsArr.clear();
        clear();
    }

    public void clear() {
        value = 0;
        cost = 0;
        rise = 0;
        count = 0;
        buyIn = false;
    }

    public boolean onBuyAction(TicketElement quote, int index) {
        // 按整手（100股）买入
        double buys = getCashValue() / quote.close / 100;
        // Only whole lots of 100 are bought. Cash 100000 at close 33.0 gives 30.30 lots, cast to
        // 30, so count is 3000 and 99000 is spent.
        count = (long) buys * 100;
        if (count > 0) {
            value = count * (double) quote.close;
            cost = quote.close;
            turnOutValue(value);
            buyIn = true;
            quote.flag = 1;
            bsEl = new BSAction(index);
            bsEl.buyPrice = cost;
            bsEl.count = (int) count;
            return true;
        }
        return false;
    }

    public boolean onSellAction(TicketElement quote, int index) {
        double addBFees = (count * quote.close);
        turnInValue(addBFees);
        bsEl.sellPrice = quote.close;
        // clear runs after the proceeds have used count, which leaves the account flat again. bsEl
        // keeps its values and is stored in bsArr.
        clear();
        quote.flag = -1;
        bsArr.add(bsEl.sellIndex(index));
        return true;
    }

    public void onUpdateAction(TicketElement quote) {
        if (buyIn) {
            value = count * (double) quote.close;
            // rise is a percent, unlike getTotalRise: a close of 11 against a cost of 10 gives 10.
            rise = 100f * (quote.close - cost) / cost;
            profit = (quote.close - cost) * count;
            saveCashAccount();
        }
    }

    public double getProfit() {
        return profit;
    }
}
