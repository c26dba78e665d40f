/*
 * Plain holder of three navigation settings: the isOpenNew flag, true unless changed, an int
 * backLevel, and the isBackHome flag.
 */
package com.nornemex.shop;

public class PopEvent {
	private boolean isOpenNew = true;
	public boolean isOpenNew() {
		return isOpenNew;
	}
	public void setOpenNew(boolean isOpenNew) {
		this.isOpenNew = isOpenNew;
	}
	private int backLevel;
	public int getBackLevel() {
		return backLevel;
	}
	public void setBackLevel(int backLevel) {
		this.backLevel = backLevel;
	}
	private boolean isBackHome;
	public boolean isBackHome() {
		return isBackHome;
	}
	public void setBackHome(boolean isBackHome) {
		this.isBackHome = isBackHome;
	}
	
}
