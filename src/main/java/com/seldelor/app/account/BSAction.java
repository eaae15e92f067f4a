/*
 * Pairs the bar index of a buy with the index of its later sell.
 */
package com.seldelor.app.account;

/**
 * 买卖动作
 */
public class BSAction {

    public int buyIndex;
    public int sellIndex;

    public BSAction(int buyIndex){
        this.buyIndex = buyIndex;
    }

    public BSAction sellIndex(int sellIndex){
        this.sellIndex = sellIndex;
        return this;
    }
}
