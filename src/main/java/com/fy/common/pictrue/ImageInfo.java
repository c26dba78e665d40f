/*
 * Pairs an image's full path with whether the user has ticked it, as one entry of the image grid.
 */
package com.fy.common.pictrue;

public class ImageInfo {

	private String realPath;//图片的完整路径
	private boolean isSelect;//是否选中


	public ImageInfo(String truePath, boolean isSelect) {
		super();
		this.realPath = truePath;
		this.isSelect = isSelect;
	}

	public String getRealPath() {
		return realPath;
	}
	public void setRealPath(String truePath) {
		this.realPath = truePath;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
