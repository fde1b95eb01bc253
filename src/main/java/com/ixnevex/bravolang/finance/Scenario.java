/*
 * Holds the display data of one scenario (image resource id, name, file name and type) and two
 * mutable flags, unlock and pending, both starting false. The product id is derived from the file
 * name: for example, filename "lesson1" gives "android.test.lesson1".
 */
package com.ixnevex.bravolang.finance;

public class Scenario {

	private int image_id = -1;
	private String type = "";
	private String name = "";
	private String filename = "";

	private String productID = "";
	private boolean unlock = false;
	private boolean pending = false;

	public Scenario(int image, String name, String filename, String type) {

		this.name = name;
		this.filename = filename;
		this.type = type;
		this.image_id = image;

		this.productID = "android.test." + filename;
		this.unlock = false;
		this.pending = false;
	}

	public int getImage() {
		return image_id;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return filename;
	}

	public String getProductID() {
		return productID;
	}

	public String getType() {
		return type;
	}

	public void setUnlock(boolean unlock) {
		this.unlock = unlock;
	}

	public boolean getUnlock() {
		return unlock;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean getPending() {
		return pending;
	}
}
