/*
 * Full-screen list of recommended apps that are not installed, where each row opens its store page
 * when tapped. initialMe runs AppWallUtils.checkAppInstall, then adds an AppWallItem for each app
 * whose AppWallUtils installed flag is false, in a fixed order. An AppWallListAdapter over that
 * list backs the ListView, and onItemClick indexes the same list. Once the list is attached, the
 * flicker and corner-icon settings are switched off, and onDestroy releases the adapter and list.
 */
package com.calderel.commonlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calderel.commonlib.R;
import com.calderel.commonlib.utils.MhmAppWall;

import java.util.ArrayList;
import java.util.List;

public class AppWallListActivity extends Activity implements AdapterView.OnItemClickListener, AppWallListAdapter.IAppWallListAdapterCallback {

    public static final int DIALOG_DELETE_ITEMS = 1;
    public static final int DIALOG_DELETE_RECORD = 2;
    public static final int DIALOG_RENAME_RECORD = 3;
    public static final int DIALOG_PROMPT_TIP = 4;

    private ListView mListView = null;
    private AppWallListAdapter mAdapter = null;
    private List<AppWallItem> mAppWallList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialMe, whose findViewById call looks up a view inside
        // it.
        setContentView(R.layout.common_app_wall_list);

        initialMe();
    }

    @Override
    protected void onDestroy() {
        // The adapter drops its references before the list is cleared, and both happen before the
        // framework's own teardown.
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        if (mAppWallList != null) {
            mAppWallList.clear();
            mAppWallList = null;
        }
        mListView = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	return null;
    }

    /**
     * Unlike the dialog, this reads installed flags from AppWallUtils instead of checking each
     * package, and applies no API level condition, so call blocker and app lock are listed on any
     * version.
     */
    private void initialMe() {
	mListView = (ListView) findViewById(R.id.list_apps);

	mAppWallList = new ArrayList<AppWallItem>();
	
	// Runs before any IS_*_INSTALLED flag is read below.
	AppWallUtils.checkAppInstall(this);

	// Rows go in the order call blocker, app lock, eye protection, screenshot, call recorder, and
	// an app is skipped when its flag is true. Example: if only the app lock and screenshot flags
	// are true, three rows appear.
	if (!AppWallUtils.IS_CALL_BLOCKER_INSTALLED) {
	    AppWallItem appWallItem = new AppWallItem(R.drawable.common_logo_callblocker, getString(R.string.common_appwall_call_blocker),
		    getString(R.string.common_appwall_call_blocker_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_CALL_BLOCKER);
	    mAppWallList.add(appWallItem);
	}

	if (!AppWallUtils.IS_APP_LOCK_INSTALLED) {
	    AppWallItem appWallItem = new AppWallItem(R.drawable.common_logo_applock, getString(R.string.common_appwall_app_lock),
		    getString(R.string.common_appwall_applock_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_APP_LOCK);
	    mAppWallList.add(appWallItem);
	}

	if (!AppWallUtils.IS_EYE_PROTECTION_INSTALLED) {
	    AppWallItem appWallItem = new AppWallItem(R.drawable.common_logo_eyeprotection, getString(R.string.common_appwall_eye_protection),
		    getString(R.string.common_appwall_eye_protection_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_EYE_PROTECTION);
	    mAppWallList.add(appWallItem);
	}
	
	if (!AppWallUtils.IS_SCREENSHOT_INSTALLED) {
	    AppWallItem appWallItem = new AppWallItem(R.drawable.common_logo_screenshot, getString(R.string.common_appwall_screenshot),
		    getString(R.string.common_appwall_screenshot_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_SCREENSHOT);
	    mAppWallList.add(appWallItem);
	}
	
	if (!AppWallUtils.IS_CALL_RECORDER_INSTALLED) {
	    AppWallItem appWallItem = new AppWallItem(R.drawable.common_logo_callrecorder, getString(R.string.common_appwall_call_recorder),
		    getString(R.string.common_appwall_call_recorder_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_CALLRECORDER);
	    mAppWallList.add(appWallItem);
	}

	mAdapter = new AppWallListAdapter(this, this, mAppWallList);
	mListView.setAdapter(mAdapter);
	mListView.setOnItemClickListener(this);
	
	// Both settings are set to false on every creation of this screen, after the list is attached.
	AppWallUtils.setIsFlicker(this, false);
	AppWallUtils.setShowCornerIcon(this, false);
    }

    @Override
    public void onItemCheckStateChanged() {

    }

    /**
     * Opens the tapped row's market link; taps after onDestroy find a null list and do nothing,
     * and failures from startActivity are swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	if (mAppWallList != null) {
	    AppWallItem appWallItem = mAppWallList.get(position);
	    try {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appWallItem.getAppLinkInGooglePlay())));
	    } catch (Exception e) {
	    }
	}
    }
}
