/*
 * Main screen of the call recorder, shown once four runtime permissions are granted.
 * requestPermissions runs first; only after a grant does initialMe open CallRecorderDb, load the
 * records into mAllRecords and wire the list, switch, check-all and delete controls, so onResume
 * does nothing until mIsPermissionsGranted is set. mAllRecords and mSelectedRecordIndexs are the
 * same list instances handed to RecordsAdapter, and selection indexes are positions in
 * mAllRecords, so refreshMe replaces both together. Legacy showDialog ids route through
 * onCreateDialog and onPrepareDialog. Opening records feeds a rate-prompt counter and may show a
 * one-time interstitial ad.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.commonlib.dialog.MhmCustomDialog;
import com.calderel.commonlib.ui.AppWallDialog;
import com.calderel.commonlib.ui.AppWallDialog.AppWallDialogButtonListener;
import com.calderel.commonlib.utils.MhmAppWall;
import com.calderel.crpro.RecordsAdapter.IRecordsAdapterCallback;
import com.calderel.crpro.RecordsAdapter.RecordItemViewHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements OnClickListener,OnItemClickListener, IRecordsAdapterCallback,AppWallDialogButtonListener {
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	public static final int DIALOG_DELETE_ITEMS = 0,DIALOG_PROMPT_TIP = 1,DIALOG_PROMPT_RATE = 2,DIALOG_NOT_ENOUGH_STORAGE = 3,DIALOG_NO_SD_CARD = 4;
	private ImageView mSwitchStateView = null;
	private ListView mRecordsListView = null;
	private ImageView mDeleteButton = null;
	private ImageView mCheckAllBox = null;
	private boolean mIsCheckedAll = false;
	private ImageView mSettingsButton = null;
	private TextView mNoRecordsView = null;
	private CallRecorderDb mCallRecorderDb = null;
	private RecordsAdapter mRecordsAdapter = null;
	private List<RecordItem> mAllRecords = null;
	/**
	 * Positions into mAllRecords of the checked rows; they are valid only for the current
	 * mAllRecords and are cleared whenever it is reloaded.
	 */
	private List<Integer> mSelectedRecordIndexs = null;
	/**
	 * Limits the interstitial to one showing per initialMe run; initialMe resets it to false.
	 */
	private boolean isPageAdHasShown = false;
	private InterstitialAd mInterstitialAd = null;
	private AdView mAdView = null;
	private AlertDialog mRateDialog = null;
	/**
	 * Set by onItemClick and consumed and reset by showPromptIfNeed, so a rate prompt can only
	 * follow a record being opened.
	 */
	private boolean mClickedRecord = false;
	/**
	 * Guards onResume: mCallRecorderDb and the views are null until initialMe runs.
	 */
	private boolean mIsPermissionsGranted = false;
	private AlertDialog mPermissionDialog = null;

	private void requestPermissions(){
		// If all four are already held, the screen is built at once and no request is made.
		if (AndPermission.hasPermissions(this, "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS")) {
			mIsPermissionsGranted = true;
			initialMe();
			return;
		}
		AndPermission.with(this).runtime().permission("android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS").onGranted(new Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {
				mIsPermissionsGranted = true;
				initialMe();
			}
		}).onDenied(new Action<List<String>>() {
			@Override
			public void onAction(List<String> permissions) {
				// A permanent denial cannot be asked again from here, so the user is sent to
				// system settings; an ordinary denial just closes the activity.
				if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)) {
					// Dismisses any earlier permission dialog so two never stack.
					if (mPermissionDialog != null){
				    	mPermissionDialog.dismiss();
				    	mPermissionDialog = null;
				    }
					mPermissionDialog = new AlertDialog.Builder(MainActivity.this).create();
					mPermissionDialog.setCanceledOnTouchOutside(false);
					// The window content is set after show(), because an AlertDialog installs its
					// own layout when first shown and would replace a layout set earlier.
					mPermissionDialog.show();
					final Window dialogWindow = mPermissionDialog.getWindow();
					LayoutParams layout = dialogWindow.getAttributes();
					mPermissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					layout.gravity = Gravity.CENTER;
					layout.dimAmount = 0.45f;
					dialogWindow.setAttributes(layout);
					dialogWindow.setContentView(R.layout.common_permissions_dialog);
					dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView textView = (TextView) dialogWindow.findViewById(R.id.text_body);
					textView.setText(R.string.common_permissions_go_setting);
					dialogWindow.findViewById(R.id.btn_permission_ok).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							mPermissionDialog.dismiss();
							mPermissionDialog = null;
							// The request code brings control back to onActivityResult, which runs
							// the permission check again.
							AndPermission.with(MainActivity.this).runtime().setting().start(CommonDefine.ACTIVITY_REQUEST_PERMISSION);
						}
					});
					dialogWindow.findViewById(R.id.btn_permission_cancel).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							mPermissionDialog.dismiss();
							mPermissionDialog = null;
							finish();
						}
					});
				}else{
					finish();
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		requestPermissions();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if (mAdView != null){
			mAdView.destroy();
			mAdView = null;
		}
		if (mRateDialog != null){
			// Dismissing here keeps the rate dialog's window from outliving the activity.
			mRateDialog.dismiss();
			mRateDialog = null;
		}
		if (mSwitchStateView != null){
			mSwitchStateView = null;
		}
		if (mSelectedRecordIndexs != null){
			mSelectedRecordIndexs.clear();
			mSelectedRecordIndexs = null;
		}
		if (mAllRecords != null){
			mAllRecords.clear();
			mAllRecords = null;
		}
		if (mRecordsAdapter != null){
			mRecordsAdapter.destroy();
			mRecordsAdapter = null;
		}
		if (mCallRecorderDb != null){
			mCallRecorderDb.close();
			mCallRecorderDb = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			// Back also finishes the StartActivity instance held in its static field; the call to
			// super then handles the key as usual, which finishes this activity.
			if (keyCode == KeyEvent.KEYCODE_BACK && StartActivity.Self_Instance != null){
				StartActivity.Self_Instance.finish();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadAdmobBanner(){
		try{
			mAdView = (AdView) findViewById(R.id.admob_main_activity_banner);
			// The banner stays hidden until an ad actually loads, and is hidden again on failure.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}catch(Exception ex){
			
		}
	}
	
	private void loadAdmobPageAd(){
		try{
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(CommonDefine.ADMOB_MAIN_AD_ID);
			mInterstitialAd.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}catch(Exception ex){
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!mIsPermissionsGranted){
			return;
		}
		// Reloads only when the list size differs from the database count, so added or removed
		// records are picked up but an edit that keeps the count is not. After a reload the
		// selection is empty, so the check-all box is reset to match.
		if (mAllRecords != null && mAllRecords.size() != mCallRecorderDb.getRecordsCount()){
			refreshMe();
			if (mIsCheckedAll == true){
				mCheckAllBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
				mIsCheckedAll = false;
			}
		}
		if (mSwitchStateView != null){
			boolean bSwitchStatus = PreferenceUtil.getSwitchState(this);
			mSwitchStateView.setImageResource(bSwitchStatus ? R.drawable.ic_turn_on : R.drawable.ic_turn_off);
		}
		showPromptIfNeed();
		if (mAdView != null){
			mAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdView != null){
			mAdView.pause();
		}
	}
	
	/**
	 * Builds the screen once the permissions are held.
	 */
	private void initialMe(){
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		// Starts the recording service as soon as permissions are held, before the database is
		// opened.
		startService(CallRecorderService.getIntent(this, CallRecorderService.COMMAND_START_SERVICE));
		mCallRecorderDb = new CallRecorderDb(this,true);
		mAllRecords = mCallRecorderDb.getAllRecords();
		mSelectedRecordIndexs = new ArrayList<Integer>();
		boolean bSwitchStatus = PreferenceUtil.getSwitchState(this);
		mSwitchStateView = (ImageView)findViewById(R.id.image_switch_state);
		mSwitchStateView.setImageResource(bSwitchStatus ? R.drawable.ic_turn_on : R.drawable.ic_turn_off);
		mSwitchStateView.setOnClickListener(this);
		mSettingsButton = (ImageView)findViewById(R.id.btn_settings);
		mSettingsButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		mDeleteButton = (ImageView)findViewById(R.id.button_record_list_delete);
		mDeleteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mSelectedRecordIndexs.size() <= 0){
					return;
				}
				showDialog(DIALOG_DELETE_ITEMS);
			}
		});
		mCheckAllBox = (ImageView)findViewById(R.id.check_record_list_checkall);
		mCheckAllBox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Check-all is ignored on an empty list, so the box cannot show checked with
				// nothing selected.
				if (mAllRecords.size() == 0){
					return;
				}
				mIsCheckedAll = !mIsCheckedAll;
				mCheckAllBox.setBackgroundResource(mIsCheckedAll ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
				if (mRecordsAdapter != null){
					mRecordsAdapter.setAllCheckStatus(mIsCheckedAll);
				}
				refreshDeleteButtonText(mIsCheckedAll ? mAllRecords.size() : 0);
			}
		});
		// The adapter gets the same list instances, and its check-state changes come back through
		// onItemCheckStateChanged, which reads mSelectedRecordIndexs.
		mRecordsAdapter = new RecordsAdapter(this, this, mAllRecords, mSelectedRecordIndexs);
		mRecordsListView = (ListView)findViewById(R.id.list_records);
		mRecordsListView.setAdapter(mRecordsAdapter);
		mRecordsListView.setOnItemClickListener(this);
		mNoRecordsView = (TextView)findViewById(R.id.text_no_records);
		if (mAllRecords.size() == 0){
			mNoRecordsView.setVisibility(View.VISIBLE);
		}else{
			mNoRecordsView.setVisibility(View.GONE);
		}
		refreshDeleteButtonText(0);
		loadAdmobBanner();
		loadAdmobPageAd();
		isPageAdHasShown = false;
		
		findViewById(R.id.ad_btn).setVisibility(View.GONE);

		// A storage problem takes priority over the tip prompt; both storage dialogs close the
		// activity on OK.
		int sdCardStatus = CommonDefine.checkSdCardStatus();
		if (sdCardStatus != CommonDefine.SD_CARD_OK){
			showDialog(sdCardStatus == CommonDefine.SD_CARD_NOT_EXIST ? DIALOG_NO_SD_CARD : DIALOG_NOT_ENOUGH_STORAGE);
		}else if (PreferenceUtil.getPromptTip(this)){
			showDialog(DIALOG_PROMPT_TIP);
		}
	}
	
	private void showPromptIfNeed(){
		// The stored count is read, then stored plus one; with count 0, 3 or 6 the rate dialog is
		// shown, and once count reaches 7 prompting is turned off for good. Example: reads of 0,
		// 1, 2, 3 give a dialog on the first and fourth opened record only.
		if (mClickedRecord == true && PreferenceUtil.getPromptRate(this)){
			int count = PreferenceUtil.getPromptRateChanceCount(this);
			PreferenceUtil.setPromptRateChanceCount(this, count + 1);
			if (count > 6){
				PreferenceUtil.setPromptRate(this, false);
			}else{
				if (count%3 == 0){
					showRateDialog();
				}
			}
		}
		// Reset on every call so each resume needs a fresh record click to count.
		mClickedRecord = false;
	}
	
	private void refreshMe(){
		if (mAllRecords != null){
			mAllRecords.clear();
			mAllRecords = null;
		}
		mAllRecords = mCallRecorderDb.getAllRecords();
		// Old indexes point into the discarded list, so the selection must be emptied before the
		// adapter gets the new data.
		mSelectedRecordIndexs.clear();
		if (mRecordsAdapter != null){
			mRecordsAdapter.reloadData(mAllRecords,mSelectedRecordIndexs);
		}
		mNoRecordsView.setVisibility(mAllRecords.size() == 0 ? View.VISIBLE : View.GONE);
		refreshDeleteButtonText(0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mSwitchStateView)){
			boolean bSwitchStatus = PreferenceUtil.getSwitchState(this);
			PreferenceUtil.setSwitchState(this, !bSwitchStatus);
			// The image and service command follow the new state: an old state of on switches to
			// off, and an old state of off switches on.
			mSwitchStateView.setImageResource(bSwitchStatus ? R.drawable.ic_turn_off : R.drawable.ic_turn_on);
			startService(CallRecorderService.getIntent(this, bSwitchStatus ? CallRecorderService.COMMAND_SWITCH_OFF : CallRecorderService.COMMAND_SWITCH_ON));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (mAllRecords == null){
			return;
		}
		// With one header view, position 0 is the header and is ignored, and position 3 maps to
		// record index 2.
		if (mRecordsListView.getHeaderViewsCount() > 0 && position <= mRecordsListView.getHeaderViewsCount() - 1){
			return;
		}
		if (mRecordsListView.getHeaderViewsCount() > 0){
			position = position - mRecordsListView.getHeaderViewsCount();
		}
		mClickedRecord = true;
		RecordItem pRecordItem = mAllRecords.get(position);
		// The new mark is cleared in memory, in the database and directly on the clicked row's
		// view through its holder, so the adapter needs no reload.
		if (pRecordItem.isNew()){
			pRecordItem.setIsNew(false);
			mCallRecorderDb.updateRecordNewIndex(pRecordItem.getId(), false);
			RecordItemViewHolder holder = (RecordItemViewHolder)view.getTag();
			holder.mNewIndex.setVisibility(View.GONE);
		}

		Intent intent = new Intent(this, RecordDetailActivity.class);
		intent.putExtra(CommonDefine.INTENT_FIELD_ITEM_ID, pRecordItem.getId());
		startActivity(intent);

		// The detail activity is started first and the interstitial, if loaded, is shown over it
		// once.
		if (isPageAdHasShown == false && mInterstitialAd != null && mInterstitialAd.isLoaded()){
			mInterstitialAd.show();
			isPageAdHasShown = true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case DIALOG_DELETE_ITEMS:
			dialog = createDeleteDialog();
			break;
		case DIALOG_PROMPT_TIP:
			dialog = createPromptTipDialog();
			break;
		case DIALOG_PROMPT_RATE:
			dialog = createPromptRateDialog();
			break;
		case DIALOG_NOT_ENOUGH_STORAGE:
			dialog = createSdCardErrorDialog(R.string.common_lang_not_enough_storage);
			break;
		case DIALOG_NO_SD_CARD:
			dialog = createSdCardErrorDialog(R.string.common_lang_no_sd_card);
			break;
		}
		// An id with no case returns null.
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){
		case DIALOG_DELETE_ITEMS:
			{
				// Runs before every showing of the cached delete dialog, so the count in the
				// message always matches the current selection.
				String message = String.format(getString(R.string.delete_selected_confirm_msg), mSelectedRecordIndexs.size());
				((MhmCustomDialog)dialog).setMessage(message);
			}
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	private Dialog createSdCardErrorDialog(int MessageStringId){
		return new MhmCustomDialog.Builder(this)
		.setMessage(MessageStringId)
		.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
		.setPositiveButton(R.string.common_lang_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Closes the whole activity; the app is not used without working storage.
				finish();
			}
		})
		.create();
	}
	
	private Dialog createDeleteDialog(){
		return new MhmCustomDialog.Builder(this)
		.setMessage("")
		.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
		.setPositiveButton(R.string.select_dir_cancel,null)
		.setNegativeButton(R.string.delete_selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Indexes are resolved against mAllRecords before refreshMe replaces it. A
				// record's file is removed only when its database row was deleted.
				for(int i = 0; i < mSelectedRecordIndexs.size();i++){
					int index = mSelectedRecordIndexs.get(i);
					RecordItem pRecordItem = mAllRecords.get(index);
					if (mCallRecorderDb.deleteOneRecord(pRecordItem.getId())){
						String fullPath = MhmUtils.getRecordingsDir(MainActivity.this) + pRecordItem.getFileName();
						File recordFile = new File(fullPath);
						recordFile.delete();
					}
				}
				// Reloads from the database and clears the selection, then unticks the check-all
				// box to match.
				refreshMe();
				if (mIsCheckedAll){
					mCheckAllBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
					mIsCheckedAll = false;
				}
			}
		})
		.create();
	}
	
	private Dialog createPromptRateDialog(){
		return new MhmCustomDialog.Builder(this)
		.setMessage(R.string.rate_5_star_message)
		.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEUTRAL)
		.setPositiveButton(R.string.prompt_dialog_button_later,null)
		.setNegativeButton(R.string.prompt_dialog_button_never,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PreferenceUtil.setPromptRate(MainActivity.this, false);
			}
		})
		.setNeutralButton(R.string.prompt_dialog_button_rate, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					// If no store app handles the market link, the exception is swallowed and
					// nothing opens.
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
				}catch(Exception ex){
					
				}
			}
		})
		.create();
	}
	
	private Dialog createPromptTipDialog(){
		return new MhmCustomDialog.Builder(this)
		.setMessage(R.string.prompt_tip_message)
		.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
		.setPositiveButton(R.string.prompt_dialog_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The tip is turned off first; the rate check then runs in case a record click is
				// pending.
				PreferenceUtil.setPromptTip(MainActivity.this, false);
				showPromptIfNeed();
			}
		})
		.create();
	}

	@Override
	public void onItemCheckStateChanged() {
		refreshDeleteButtonText(mSelectedRecordIndexs.size());
	}
	
	private void refreshDeleteButtonText(int count){
		String str = getString(R.string.delete_selected);
	}
	
	public void showExitDialog() {
		AppWallDialog dlg = new AppWallDialog(this, this);
		Dialog appGuideDialog = dlg.createAppWallDialog(
				MhmAppWall.PACKAGE_NAME_APP_LOCK,
				MhmAppWall.PACKAGE_NAME_EYE_PROTECTION,
				MhmAppWall.PACKAGE_NAME_QRBARCODE_SCANNER,
				getString(R.string.common_lang_exit));
		// With no app wall dialog to show, the activity simply closes.
		if (appGuideDialog == null) {
			finish();
		} else {
			appGuideDialog.show();
		}
	}

	// for AppWallDialogButtonListener
	@Override
	public void onAppWallDialogButtonClicked() {
		finish();
	}
	
	private void showRateDialog() {
		// Any earlier rate dialog is dismissed first so only one is open.
		if(mRateDialog != null) {
			mRateDialog.dismiss();
			mRateDialog = null;
		}
		mRateDialog = new AlertDialog.Builder(this).create();
		mRateDialog.setCanceledOnTouchOutside(true);
		mRateDialog.show();
		Window dialogWindow = mRateDialog.getWindow();
		LayoutParams layout = dialogWindow.getAttributes();
		mRateDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		layout.gravity = Gravity.CENTER;
		layout.dimAmount = 0.45f;
		dialogWindow.setAttributes(layout);
		dialogWindow.setContentView(R.layout.common_rate_5star_dialog);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The star image and the OK button both open the store listing and turn prompting off; no
		// thanks only dismisses, so later prompts can still appear.
		dialogWindow.findViewById(R.id.rate_5star_img).setOnClickListener(
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
				}catch(Exception ex){
					
				}
				mRateDialog.dismiss();
				mRateDialog = null;
				PreferenceUtil.setPromptRate(MainActivity.this, false);
			}
		});
		dialogWindow.findViewById(R.id.rate_5star_dialog_ok_sure).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
				}catch(Exception ex){
					
				}
				mRateDialog.dismiss();
				mRateDialog = null;
				PreferenceUtil.setPromptRate(MainActivity.this, false);
			}
		});
		dialogWindow.findViewById(R.id.rate_5star_dialog_no_thanks).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mRateDialog.dismiss();
				mRateDialog = null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from system settings reruns the whole permission check, which builds the
		// screen if the permissions are now held or asks again otherwise.
		if (requestCode == CommonDefine.ACTIVITY_REQUEST_PERMISSION){
			try{
				requestPermissions();
			}catch(Throwable e){
			}
		}
	}
}
