/*
 * Holds a string resource id and a drawable resource id for one menu row.
 */
package com.quasarel.wifiinfoclassic.gui;

public class MenuItem2 {
	public int textResId;
	public int imageResId;

	public MenuItem2(int textResId, int imageResId) {
		super();
		this.textResId = textResId;
		this.imageResId = imageResId;
	}
}
