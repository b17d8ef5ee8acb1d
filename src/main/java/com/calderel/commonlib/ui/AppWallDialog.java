/*
 * Builds a dialog that lists up to three recommended apps not found on the device, and opens an
 * app's store page when its row is tapped. createAppWallDialog turns each package name into an
 * AppWallItem through getItemByPackageName and keeps the non-null ones in argument order. It
 * passes that list to an AppWallDialogAdapter behind the ListView, and onItemClick indexes the
 * same list, so positions and rows stay aligned. destroy tears down the dialog, adapter and list;
 * it runs when the bottom button is pressed and when no item qualifies.
 */
package com.calderel.commonlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calderel.commonlib.R;
import com.calderel.commonlib.dialog.MhmCustomDialog;
import com.calderel.commonlib.utils.MhmAppWall;

import java.util.ArrayList;
import java.util.List;

public class AppWallDialog implements AdapterView.OnItemClickListener, AppWallDialogAdapter.IAppWallDialogAdapterCallback {

    public static interface AppWallDialogButtonListener {
	public void onAppWallDialogButtonClicked();
    }

    /**
     * Context used to inflate the layout, resolve strings, query installed apps and start the
     * store activity.
     */
    private Context mContext = null;
    private AppWallDialogButtonListener mButtonListener = null;
    private Dialog mDialog = null;
    private LinearLayout mDialogView = null;
    private ListView mListView = null;
    private Button mButton = null;
    private AppWallDialogAdapter mAdapter = null;
    private List<AppWallItem> mAppWallList = null;

    public AppWallDialog(Context context, AppWallDialogButtonListener buttonListener) {
	this.mContext = context;
	this.mButtonListener = buttonListener;
    }

    /**
     * Rebuilds the dialog on every call and dismisses any earlier one first; the caller must still
     * show the returned Dialog, and gets null when none of the three names yields an item.
     */
    public Dialog createAppWallDialog(String packageNameA, String packageNameB, String packageNameC, String buttonText) {
	if (mDialog != null) {
	    mDialog.dismiss();
	    mDialog = null;
	}

	LayoutInflater inflater = LayoutInflater.from(mContext);
	mDialogView = (LinearLayout) inflater.inflate(R.layout.common_app_wall_dialog_list, null);

	mListView = (ListView) mDialogView.findViewById(R.id.app_wall_dialog_list_apps);
	mButton = (Button) mDialogView.findViewById(R.id.app_wall_dialog_button);
	mButton.setText(buttonText);
	// The dialog is torn down before the listener runs, so the listener sees this object already
	// released.
	mButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		destroy();
		mButtonListener.onAppWallDialogButtonClicked();
	    }
	});

	// Items are appended in A, B, C order, and a name passed twice gives two rows. Example: A is a
	// call recorder that is installed, B is empty, and C is an eye-protection package that is not
	// installed, so only C is added and the dialog has one row.
	mAppWallList = new ArrayList<AppWallItem>();

	AppWallItem appWallItemA = getItemByPackageName(packageNameA);
	if (appWallItemA != null) {
	    mAppWallList.add(appWallItemA);
	}

	AppWallItem appWallItemB = getItemByPackageName(packageNameB);
	if (appWallItemB != null) {
	    mAppWallList.add(appWallItemB);
	}

	AppWallItem appWallItemC = getItemByPackageName(packageNameC);
	if (appWallItemC != null) {
	    mAppWallList.add(appWallItemC);
	}

	if (mAppWallList.size() <= 0) {
	    // No app item should be displayed in the dialog, abort it
	    destroy();
	    return null;
	}

	mAdapter = new AppWallDialogAdapter(this, mContext, mAppWallList);
	mListView.setAdapter(mAdapter);
	mListView.setOnItemClickListener(this);

	mDialog = new MhmCustomDialog.Builder(mContext).setContentView(mDialogView).create();

	return mDialog;
    }

    private AppWallItem getItemByPackageName(final String packageName) {
	if (TextUtils.isEmpty(packageName)) {
	    return null;
	}

	AppWallItem appWallItem = null;
	if (packageName.equalsIgnoreCase(MhmAppWall.PACKAGE_NAME_CALL_BLOCKER)) {
	    // Call blocker and app lock also require API level ICE_CREAM_SANDWICH_MR1 or higher; on
	    // older devices they are never offered.
	    if (!MhmAppWall.isAppInstalled(mContext, packageName) && (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
		appWallItem = new AppWallItem(R.drawable.common_logo_callblocker, mContext.getString(R.string.common_appwall_call_blocker), mContext
		    .getString(R.string.common_appwall_call_blocker_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_CALL_BLOCKER);
	    }
	} else if (packageName.equalsIgnoreCase(MhmAppWall.PACKAGE_NAME_APP_LOCK)) {
	    if (!MhmAppWall.isAppInstalled(mContext, packageName) && (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
		appWallItem = new AppWallItem(R.drawable.common_logo_applock, mContext.getString(R.string.common_appwall_app_lock), mContext
		    .getString(R.string.common_appwall_applock_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_APP_LOCK);
	    }
	} else if (packageName.equalsIgnoreCase(MhmAppWall.PACKAGE_NAME_CALLRECORDER)) {
	    if (!MhmAppWall.isAppInstalled(mContext, packageName)) {
		appWallItem = new AppWallItem(R.drawable.common_logo_callrecorder, mContext.getString(R.string.common_appwall_call_recorder), mContext
		    .getString(R.string.common_appwall_call_recorder_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_CALLRECORDER);
	    }
	} else if (packageName.equalsIgnoreCase(MhmAppWall.PACKAGE_NAME_EYE_PROTECTION)) {
	    if (!MhmAppWall.isAppInstalled(mContext, packageName)) {
		appWallItem = new AppWallItem(R.drawable.common_logo_eyeprotection, mContext.getString(R.string.common_appwall_eye_protection), mContext
		    .getString(R.string.common_appwall_eye_protection_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_EYE_PROTECTION);
	    }
	} else if (packageName.equalsIgnoreCase(MhmAppWall.PACKAGE_NAME_QRBARCODE_SCANNER)) {
	    if (!MhmAppWall.isAppInstalled(mContext, packageName)) {
		appWallItem = new AppWallItem(R.drawable.common_logo_qrbarcode_scanner, mContext.getString(R.string.common_appwall_qr_barcode_scanner), mContext
		    .getString(R.string.common_appwall_qr_barcode_scanner_description), "market://details?id=" + MhmAppWall.PACKAGE_NAME_QRBARCODE_SCANNER);
	    }
	} else if (packageName.equalsIgnoreCase(MhmAppWall.PACKAGE_NAME_BOOST_CLEAN) ) {
	    if (!MhmAppWall.isAppInstalled(mContext, packageName)) {
		// Boost clean uses a two-space string in place of a description resource, so its
		// description line shows blank.
		appWallItem = new AppWallItem(R.drawable.common_logo_boostclean, mContext.getString(R.string.common_appwall_boost_clean), "  ", "market://details?id=" + MhmAppWall.PACKAGE_NAME_BOOST_CLEAN);
	    }
	}

	return appWallItem;
    }

    /**
     * Releases everything createAppWallDialog built; each step is null-checked, so a second call
     * or a call before any dialog exists skips the missing parts.
     */
    public void destroy() {
	if (mDialog != null) {
	    mDialog.dismiss();
	    mDialog = null;
	}
	if (mAdapter != null) {
	    mAdapter.destroy();
	    mAdapter = null;
	}
	if (mAppWallList != null) {
	    mAppWallList.clear();
	    mAppWallList = null;
	}
	mListView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	if (mAppWallList != null) {
	    AppWallItem appWallItem = mAppWallList.get(position);
	    try {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appWallItem.getAppLinkInGooglePlay())));
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Required by the adapter callback interface; no action is taken.
     */
    @Override
    public void onItemCheckStateChanged() {

    }
}
