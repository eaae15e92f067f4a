/*
 * Records one buy–sell round trip: prices, share count and both indexes. sellIndex sets the sell
 * index and returns this for chaining.
 */
package com.norvoto.app.account;

import java.io.Serializable;

public class BSAction implements Serializable {

    public float buyPrice;
    public float sellPrice;
    public int count;

    public int buyIndex;
    public int sellIndex;

    public BSAction() {
    }

    public BSAction(int buy) {
        buyIndex = buy;
    }

    public BSAction sellIndex(int sell) {
        sellIndex = sell;
        return this;
    }
}
