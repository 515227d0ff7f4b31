package com.cydetia.view.other.component.imagepicker;

/**
 * How a picked picture is cropped: the aspect ratio and the output size in pixels.
 */
public class ImagePickerOption {

	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;

	/**
	 * aspectX:aspectY is the crop ratio, such as 1 and 1 for a square; outputX by outputY is the
	 * result's size, such as 300 by 300 pixels.
	 */
	public ImagePickerOption(int aspectX, int aspectY, int outputX, int outputY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public int getAspectX() {
		return aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public int getOutputX() {
		return outputX;
	}

	public int getOutputY() {
		return outputY;
	}
}
