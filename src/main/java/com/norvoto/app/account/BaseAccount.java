/*
 * Keeps an account's cash and its starting cost. reset loads cash through the subclass's
 * loadCashAccount and takes that as the cost. turnOutValue and turnInValue then move money, and
 * the profit getters compare getValue with that cost. Cash and cost stay 0 until reset runs.
 */
package com.norvoto.app.account;

import android.content.Context;

public abstract class BaseAccount {

    private double cashValue;
    private double costValue;

    protected Context context;

    public BaseAccount(Context context) {
        this.context = context;
    }

    /**
     * 获取当前可用资金
     */
    public double getCashValue() {
        return cashValue;
    }

    /**
     * 获取盈亏比例
     */
    public float getTotalRise() {
        // This is a fraction, not a percent. Assets 110000 against cost 100000 gives 0.1.
        return (float) ((getValue() - costValue) / costValue);
    }

    /**
     * 获取盈亏額
     */
    public float getTotalValue() {
        return (float) (getValue() - costValue);
    }

    /**
     * 获取账户当前总资产（持仓市值加可用资金）
     */
    public abstract double getValue();

    public void reset() {
        cashValue = loadCashAccount();
        costValue = cashValue;
    }

    protected boolean turnOutValue(double value) {
        // A withdrawal that would take cash below 0 is refused and cash is left unchanged.
        // Spending exactly all the cash is allowed.
        if ((cashValue - value) >= 0) {
            cashValue = cashValue - value;
            return true;
        }
        return false;
    }

    protected void turnInValue(double value) {
        cashValue = cashValue + value;
    }

    protected abstract double loadCashAccount();

    protected abstract void saveCashAccount();
}
