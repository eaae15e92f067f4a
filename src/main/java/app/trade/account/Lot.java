/*
 * Serializable record of one trade: entry price, exit price and a whole-number share count, set
 * through its public fields by Portfolio.
 */
package app.trade.account;

import java.io.Serializable;

/**
 * 表示一次交易，包含买入价格，卖出价格和股数
 */
public class Lot implements Serializable {

    /**
     * 入场价格
     */
    public float entryPrice;

    /**
     * 出场价格
     */
    public float exitPrice;

    /**
     * 持有股数
     */
    public int shares;

    public Lot() {
    }

    public Lot(int index) {

    }

    public Lot withSequence(int index) {
        return this;
    }

}
