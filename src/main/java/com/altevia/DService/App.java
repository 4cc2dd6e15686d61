package com.altevia.DService;

import java.io.Serializable;

/**
 * App 정보 (package name, label, icon)
 * 
 */
public class App implements Serializable {

	public String mPackageName = null;
	public String mLabel = null;
	/**
	 * The icon is held as raw bytes so the object stays serializable.
	 */
	public byte[] mIcon = null;
}
