/*
 * Immutable record of one recommended app: icon resource id, display name, description text and
 * the market link string that click handlers parse into a URI for ACTION_VIEW.
 */
package com.calderel.commonlib.ui;

public class AppWallItem {

    private int mAppIconResId = 0;
    private String mAppName = "";
    private String mAppDescription = "";
    private String mAppLinkInGooglePlay = "";

    public AppWallItem(int mAppIconResId, String mAppName, String mAppDescription, String mAppLinkInGooglePlay) {
	this.mAppIconResId = mAppIconResId;
	this.mAppName = mAppName;
	this.mAppDescription = mAppDescription;
	this.mAppLinkInGooglePlay = mAppLinkInGooglePlay;
    }

    public int getAppIconResId() {
	return mAppIconResId;
    }

    public String getAppName() {
	return mAppName;
    }

    public String getAppDescription() {
	return mAppDescription;
    }

    public String getAppLinkInGooglePlay() {
	return mAppLinkInGooglePlay;
    }

}
