package com.seldelor.app.account;

import android.content.Context;

public abstract class BaseAccount {

    protected Context context;

    /**
     * Persisted only by subclasses, through saveCashAccount.
     */
    private double cashValue;    //用户现金资产
    private double costValue;    //用户初始资产

    public BaseAccount(Context context){
        this.context = context;
    }

    public double getCashValue(){
        return cashValue;
    }

    /**
     * Returns a fraction, not a percent: 10000 growing to 11000 gives 0.1. If costValue is 0, the
     * result is NaN or Infinity.
     */
    public float getTotalRise(){
        return (float)((cashValue - costValue) / costValue);
    }

    /**
     * The loaded amount becomes the baseline for getTotalRise.
     */
    public void reset(){
        cashValue = loadCashAccount();
        costValue = cashValue;
    }

    protected abstract double loadCashAccount();
    protected abstract void saveCashAccount();

    /**
     * 取出一定量的现金，供交易使用，
     * 如果可用现金不足，返回 false，否则返回true，
     * 并扣除cash
     * @param cash
     * @return
     */
    protected boolean turnOutValue(double cash){
        // Needs at least the requested cash, so the whole balance can be taken. Does not call
        // saveCashAccount.
        boolean flag = false;
        if(cashValue - cash >= 0){
            flag = true;
            cashValue -= cash;
        }
        return flag;
    }

    /**
     * 将变现的所得价值，转入，增加现金资产
     * @param cash
     */
    protected void turnInValue(double cash){
        // Saves on every deposit, so persistence follows each sale.
        cashValue += cash;
        saveCashAccount();
    }
}
