/*
 * Single-position trading account built on BaseAccount's cash balance. onBuyAction spends cash on
 * whole lots of 100 shares at the bar's close. onUpdateAction revalues the holding and its percent
 * rise while it is held. onSellAction sells every share, credits the cash, clears the position and
 * records the buy/sell index pair. Calls must go buy, then sell, because a sale completes the
 * BSAction made by the last buy. reset reloads the cash and drops all recorded pairs.
 */
package com.seldelor.app.account;

import android.content.Context;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

/**
 * 交易账号，包括买入，卖出，及更新当前价值
 *
 */
public abstract class TraderAccount extends BaseAccount {

    private float cost;        //成本价值
    private float rise;        //当前涨幅
    private double count;       //股票数目
    private double value;       //投资的价值

    private boolean buyIn = false;   //是否已经买入
    private BSAction bsEl;
    /**
     * Finished buy/sell pairs, one per sale.
     */
    private ArrayList<BSAction> bsArr = new ArrayList<>();

    public TraderAccount(Context context){
        super(context);
    }

    public float getCost(){
        return cost;
    }

    public float getRise(){
        return rise;
    }

    public double getCount() {
        return count;
    }

    /**
     * Total worth: market value of the shares held plus the cash left.
     */
    public double getValue(){
        return value + getCashValue();
    }

    public boolean isBuyIn(){
        return buyIn;
    }

    public int getTraderTimes(){
        return bsArr.size();
    }

    @Override
    public void reset(){
        super.reset();
        bsArr.clear();
        clear();
    }

    public void clear(){
        value = 0;
        cost = 0;
        rise = 0;
        count = 0;

        buyIn = false;
    }

    /**
     * 买入，成功返回true
     * @param el
     * @return
     */
    public boolean onBuyAction(TicketElement el, int index){
        boolean flag = true;

        // Whole lots of 100 only. Cash 10000 at close 12.34 gives 810.37 shares, then 8.10 lots,
        // truncated to 8, so 800 shares costing 9872.
        count = (int)((getCashValue() / el.close)/100) * 100;
        if(count > 0){
            //股票数目限制在10万股内
            if(count > 1000 * 100){
                count = 1000 * 100;
                System.out.println(" ================ count ="+count );
            }

            value = count * el.close;
            cost = el.close;

            // Takes the purchase price out of the cash balance.
            turnOutValue(value);

            buyIn = true;
            // Marks the bar as a buy point; a sale marks its bar -1.
            el.flag = 1;

            bsEl = new BSAction(index);
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 卖出，返回true，表示现金数目有变化
     * 将变现的所得价值，转入，增加现金资产
     * @param el
     * @param index
     */
    public boolean onSellAction(TicketElement el, int index){
        // Uses count before clear() resets it to zero, so these two lines cannot be swapped.
        turnInValue(count * el.close);
        clear();

        el.flag = -1;

        // Completes the pending pair with the sell index and adds it to the history counted by
        // getTraderTimes.
        bsArr.add(bsEl.sellIndex(index));
        return true;
    }

    /**
     * 更新账户价值，该价值不转入，仅作为统计
     * @param el
     */
    public void onUpdateAction(TicketElement el){
        if(buyIn){
            value = count * el.close;
            // Percent change from the buy price: bought at 10, close 11 gives 10.
            rise = (el.close - cost) * 100 / cost;
        }
    }

}
