/*
 * Pairs a level with an upIndex flag; both are set through the constructor.
 */
package com.seldelor.app.elements;

public class PointItem {
    public int level = 2;
    public boolean upIndex = false;

    public PointItem(int level, boolean upIndex) {
        this.level = level;
        this.upIndex = upIndex;
    }

}
