package app.trade.account;

import android.content.Context;

/**
 * 交易账户
 */
public abstract class TradeAccount {

    public Context context;

    /**
     * 初始资金
     */
    public double initialBalance;

    /**
     * 当前资金
     */
    public double balance;

    /**
     * 构造函数，指定上下文
     */
    public TradeAccount(Context context) {
        this.context = context;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * 收益率： (当前资金 - 初始资金) / 初始资金
     */
    public float getReturnRate() {
        // Divides by initialBalance, so call reset() first; with a zero start the result is
        // infinite or NaN before the float cast.
        return (float)((balance - initialBalance) / initialBalance);
    }

    /**
     * 收益变化：当前资金 - 初始资金
     */
    public float getNetChange() {
        return (float)(balance - initialBalance);
    }

    public abstract double startingCash();

    /**
     * 重置，回到初始资金
     */
    public void reset() {
        // Both fields get the same value, so return rate and net change read zero right after a
        // reset.
        balance = startingCash();
        initialBalance = balance;
    }

    /**
     * 同步盈亏
     */
    public abstract void settle();

    /**
     * 入金
     */
    public void deposit(double amount) {
        balance += amount;
        
    }

    /**
     * 出金
     */
    public boolean withdraw(double amount) {
        // Succeeds only if the balance does not go below zero, so the exact balance can be spent;
        // otherwise returns false and changes nothing.
        if (balance - amount >= 0) {
            balance -= amount;

            return true;
        } else {

            return false;
        }
    }
}
