/*
 * Holds a level and an up-index flag; the constructor overwrites both defaults.
 */
package com.norvoto.app.elements;

public class PointItem {

	public int level = 2;
	public boolean upIndex = false;
	
	public PointItem(int level, boolean upindex) {
		this.level = level;
		this.upIndex = upindex;
	}
}
