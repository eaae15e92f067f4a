/*
 * Pairs an index with a chosen flag, both set by the constructor.
 */
package com.norvoto.app.elements;

public class TimeItem {
    
    public int     index;
    public boolean isChoose;
    public TimeItem(int index, boolean isChoosen) {
        this.index = index;
        this.isChoose = isChoosen;
    }
    
}
