/*
 * Simulates a long-only position on top of a cash balance: buy spends available cash on whole
 * blocks of 100 shares at a bar's close, refresh revalues an open position at a later close and
 * then calls settle, and sell returns the proceeds to the balance and files the position in lots.
 * clearState wipes shares, entry price, change percent, market value and opened together after a
 * sell or a failed buy, while lots grow until reset, which also reloads starting cash. sell reads
 * the position that a successful buy created.
 */
package app.trade.account;

import android.content.Context;

import app.chart.data.DailyBar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投资组合,账户(虚拟账户，真实账户)
 */
public abstract class Portfolio extends TradeAccount implements Serializable {

    /**
     * 是否为开仓状态
     */
    public boolean opened = false;

    /**
     * 已平仓的交易（每一次卖出会加入一个Lot对象）
     */
    public ArrayList<Lot> lots = new ArrayList<>();

    /**
     * 持有成本价
     */
    public float entryPrice;

    /**
     * 盈亏百分比 =（当前价格 - 持有成本价） * 100 / 持有成本价
     */
    public float changePercent;

    /**
     * 股票的持有股数
     */
    public double shares;

    /**
     * 市值 = close * 持有数量
     */
    public double marketValue;

    /**
     * 浮盈 = (当前价格 - 持有成本价) * 持有股数
     */
    public double profit;

    /**
     * 当前持仓的lot对象
     */
    public Lot position;

    /**
     * 构造函数，指定上下文
     */
    public Portfolio(Context context) {
        super(context);
    }

    @Override
    public void reset() {
        super.reset();
        lots.clear();
        clearState();
    }

    /**
     * 清理数据：市值0，持有成本0，盈亏百分比0，持有股数0，未开仓
     */
    public void clearState() {
        shares = 0;
        entryPrice = 0;
        changePercent = 0;
        marketValue = 0;
        opened = false;
    }

    /**
     * 获得已平仓的交易列表
     */
    public ArrayList<Lot> getLots() {
        return lots;
    }

    /**
     * 获得持有成本价格
     */
    public float getEntryPrice() {
        return entryPrice;
    }

    /**
     * 获得持有股数
     */
    public double getShares() {
        return shares;
    }

    /**
     * 获得浮盈
     */
    public double getProfit() {
        return profit;
    }

    /**
     * 获得盈亏百分比
     */
    public float getChangePercent() {
        return changePercent;
    }

    /**
     * 已平仓交易次数
     */
    public int getLotCount() {
        return lots.size();
    }

    /**
     * 总资产(持仓的市值 + 持有资金)
     */
    public double getTotalAssets() {
        return marketValue + getBalance();
    }

    /**
     * 是否为持仓状态
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * 买入
     *
     * @param bar 买入时的行情
     * @param index  第n次交易
     */
    public boolean buy(DailyBar bar, int index) {
        //按可用资金计算持有股数，取整百
        shares = (long)(getBalance() / bar.close / 100) * 100;
        //只做多
        if (shares > 0) {
            // Shares were rounded down to whole hundreds: a balance of 100000 at close 33.0 gives
            // 3030.3, then 3000 shares costing 99000.
            marketValue = shares * bar.close;
            entryPrice = bar.close;//入场价格持有成本
            double balanceBefore = getBalance();
            withdraw(marketValue);
            // An unchanged balance means withdraw refused the amount, so the position state is
            // rolled back and the buy fails.
            if (getBalance() == balanceBefore) {
                clearState();
                return false;
            }
            opened = true;
            // Marks the bar: 1 for a buy here, -1 for a sell.
            bar.index = 1;
            position = new Lot(index);
            position.entryPrice = entryPrice; //持有成本
            position.shares = (int) shares;    //持有股数
            return true;
        }

        return false;
    }

    /**
     * 卖出
     */
    public boolean sell(DailyBar bar, int index) {
        // Proceeds use the share count from before clearState zeroes it, so this must come first;
        // 3000 shares at 35.0 deposit 105000.
        deposit(shares * bar.close);
        position.exitPrice = bar.close;
        clearState(); //清除持仓状态
        bar.index = -1;
        lots.add(position.withSequence(index));

        return true;
    }

    /**
     * 该当前价格更新市值
     */
    public void refresh(DailyBar bar) {

        if (opened) {
            marketValue = shares * bar.close;
            // Entry 33.0 and close 34.65 give a changePercent of 5.0 and, with 3000 shares, a
            // profit of 4950.
            changePercent = (bar.close - entryPrice) * 100 / entryPrice;
            profit = (bar.close - entryPrice) * shares;

            // settle runs after every revaluation of an open position, so a subclass sees the
            // fresh profit.
            settle();
        }

    }
}
