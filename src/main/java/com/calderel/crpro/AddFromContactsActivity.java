/*
 * Lets the user pick phone contacts and adds their numbers to the stored ignore list. On creation
 * the views are bound and a task loads the contacts behind a wait dialog. When that task ends, an
 * adapter is built over the contact list and over a list of selected row indexes that the activity
 * and adapter share, so checkbox taps, the check-all box and the add button all work on the same
 * indexes. The side letter bar scrolls the list through the adapter's letter lookup. Pressing add
 * with at least one selection starts a second task that merges the picked numbers into the saved
 * list, asks CallRecorderService to reload its config, sets a result code and finishes.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderel.commonlib.asynctask.MhmAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's callback, so each row checkbox tap refreshes the count on the add button.
 */
public class AddFromContactsActivity extends Activity implements AddFromContactsAdapter.IAddFromContactsAdapterCallback {

	/**
	 * Set in onDestroy and checked by both tasks' onPostExecute, so a task that ends after the
	 * activity is gone returns before touching views that were set to null.
	 */
	private boolean mIsDestroyed = false;
	private Button mBackButton = null;
	private View mViewQuickSearchBar; // wrapper for QuickSearchBar
	private Button mAddButton; // 添加联系人
	private ListView mListView;  // 联系人列表
	private ImageView mCheckAllBox; // 全选按钮
	// quick searches widget
	private TextView mCharView; // 显示搜索到的首字母
	private QuickSearchBar mQuickSearchBar; // 索搜旁边的字母栏
	private RelativeLayout mListLayout; // layout for ListView
	
	/**
	 * Changed only by the check-all box; single row taps leave it as it is.
	 */
	private boolean mIsCheckedAll = false; // 是否选择了“全部”按钮
	private Handler mHandler = new Handler();
	// selected items
	private List<Integer> mSelectedItemIndexs = null;
	// 联系人列表
	private List<ContactItem> mContactsList;
	// 联系人列表Adapter
	private AddFromContactsAdapter mAdapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addfromcontacts);
		
		initialMe();
	}

	
	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		
		if (mHandler != null) {
			// Drops a pending hide of the letter overlay so it cannot run after mCharView is set
			// to null below.
			mHandler.removeCallbacks(mQuickSearchRunnable);
			mHandler = null;
		}
		
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		
		if (mContactsList != null) {
			mContactsList.clear();
			mContactsList = null;
		}
	
		if (mSelectedItemIndexs != null) {
			mSelectedItemIndexs.clear();
			mSelectedItemIndexs = null;
		}
		
		mListLayout = null;
		mViewQuickSearchBar = null;
		mAddButton = null;
		mListView = null;
		mCharView = null;
		mHandler = null;
		
		mBackButton = null;
			
		super.onDestroy();
	}


	private void initialMe() {
		mIsDestroyed = false;
		// This same list object is handed to the adapter in the fetch task, so the adapter's adds
		// and removes show up here through its size.
		mSelectedItemIndexs = new ArrayList<Integer>();
		mSelectedItemIndexs.clear();
		mBackButton = (Button) findViewById(R.id.btn_addcontact_back);
		// init back button
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddFromContactsActivity.this.finish();
			}});
		// init check all box
		mCheckAllBox = (ImageView) findViewById(R.id.check_addcontacts_checkall);
		mCheckAllBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While contacts are still loading, or when none were found, the tap does nothing,
				// so the icon and flag stay unchecked for an empty list.
				if (null == mContactsList || mContactsList.size() == 0)
				 return;
				// toggle check all status
				if (mIsCheckedAll) {
					mCheckAllBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
				} else {
					mCheckAllBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
				}
				// The icon is picked from the old value, so it already shows the state after this
				// flip; the first tap turns it checked.
				mIsCheckedAll = !mIsCheckedAll;
				
				// setAllCheckStatus clears and refills the shared selection, so the count matches
				// it: with 12 contacts, checking all shows (12) and unchecking shows (0).
				if (null != mAdapter) {
					// check contacts in adapter
					mAdapter.setAllCheckStatus(mIsCheckedAll);
				}
				// refresh add button text with selected items count
				refreshAddButtonText(mIsCheckedAll ? mContactsList.size() : 0);
			}});
		
		mListLayout = (RelativeLayout) findViewById(R.id.layout_addcontact_list);
		mAddButton = (Button) findViewById(R.id.btn_addcontact_add);
		mListView = (ListView) findViewById(R.id.list_addcontact);
		mCharView = (TextView) findViewById(R.id.text_addcontact_char);
		mQuickSearchBar = (QuickSearchBar) findViewById(R.id.bar_addcontact_quicksearch);
		// The same view as mQuickSearchBar, kept as a plain View so the fetch task can show or
		// hide it.
		mViewQuickSearchBar = findViewById(R.id.bar_addcontact_quicksearch);
		// setup click listener
		mQuickSearchBar.setOnClickListener(mSearchBarListener);
		refreshAddButtonText(0);
		mAddButton.setOnClickListener(mAddListener);
		// fetch contacts list, any system api calls must run on background thread
		new FetchContactsAsyncTask().execute();
	}
	
	/**
	 * Refresh add button text
	 * @param selecteds
	 */
	private void refreshAddButtonText(int selecteds) {
		// The label is the resource string followed by the count in parentheses; with 3 selected
		// it ends in "(3)".
		String addStr = getString(R.string.addcontact_add);
		mAddButton.setText(addStr + "(" + selecteds +")");
	}

	
	// 添加按钮监听器
	private View.OnClickListener mAddListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty selection does nothing, so the ignore list is rewritten only when there is
			// something to add.
			if (mSelectedItemIndexs.size() > 0) {
				// add selected contacts to ignore list, any disk|network operations must run on background thread
				new AddToIgnoreListAsyncTask().execute();
			}	
		}
		
	};

	/**
	 * 索搜栏监听器 
	 */
	private QuickSearchBar.OnClickListener mSearchBarListener = new QuickSearchBar.OnClickListener() {

		@Override
		public void onClick(char ch, int index) {
			// 列表为空，直接返回
			if (AddFromContactsActivity.this.mAdapter.isEmpty()) {
				// mAdapter is assigned only when the fetch task found contacts; if that adapter is
				// empty, a letter tap is ignored.
				return;
			}
			
			// 滚动到索位置
			scrollToChar(ch);
		}
	};
	
	
	/**
	 * 滚动到索引的位置
	 * @param c
	 */
	private void scrollToChar(Character c) {
		// 转为大写
		Character upperChar = Character.toUpperCase(c);
		// 先移除
		mHandler.removeCallbacks(mQuickSearchRunnable);
		// 显示索字母
		mCharView.setText(upperChar.toString());
		// The pending hide is removed before a new one is posted, so the letter stays up until 200
		// ms after the last tap rather than the first.
		mCharView.setVisibility(View.VISIBLE);
		// 200ms后消失
		mHandler.postDelayed(mQuickSearchRunnable, 200);
		
		// '#' scrolls to the top of the list
		int position = 0;
		/// 在适配器中找到对应字母的位置
		if (upperChar != '#') {
			// Gives the first row whose sort key starts with this letter, or -1 when no row does.
			position = this.mAdapter.getCharPosition(upperChar);
		}
		// 滚动到指定位置
		if (position >= 0) {
			// On -1 the list stays where it was; '#' always goes to row 0.
			mListView.setSelection(position);
		}
	}
	
	/**
	 * 快速索搜的消失
	 */
	private Runnable mQuickSearchRunnable = new Runnable() {

		@Override
		public void run() {
			mCharView.setVisibility(TextView.GONE);
		}};
	
	/**
	 * 获取联系人列表
	 */
	private void getContactsList() {
		// Loads only once; a second call keeps the list already held.
		if (null == mContactsList) {
			mContactsList = MhmUtils.getAllContacts(this);
		}
	}

	/**
	 * Fetch contacts list
	 * 
	 */
	private class FetchContactsAsyncTask extends MhmAsyncTask {
	
		/**
		 * Created and shown in onPreExecute, dismissed in onPostExecute.
		 */
		private CustomRoundProcessDialog mWaitDialog;
		@Override
		protected void onPreExecute() {
			mWaitDialog = new CustomRoundProcessDialog(AddFromContactsActivity.this);
			mWaitDialog.setLoadingText(getString(R.string.loading));
			mWaitDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void doInBackground() {
			// 获取联系人列表
			getContactsList();
		}

		@Override
		protected void onPostExecute() {
			// After onDestroy the views are null, so the task stops here without dismissing the
			// dialog or touching any view.
			if (mIsDestroyed) {
				return;
			}

			mWaitDialog.dismiss();
			
			// With a null or empty list no adapter is made, mAdapter stays null, and both the list
			// layout and the letter bar are hidden.
			if (mContactsList != null && mContactsList.size() > 0) {
				
				mAdapter = new AddFromContactsAdapter(AddFromContactsActivity.this, AddFromContactsActivity.this, mContactsList, mSelectedItemIndexs);
				mListLayout.setVisibility(View.VISIBLE);
				mViewQuickSearchBar.setVisibility(View.VISIBLE);
				mListView.setAdapter(mAdapter);
				
			} else {
				mListLayout.setVisibility(View.GONE);
				mViewQuickSearchBar.setVisibility(View.GONE);
			}
			
			super.onPostExecute();
		}
	}
	
	/**
	 * 当CheckBox被选择的时候作出响应
	 */
	@Override
	public void onItemCheckStateChanged() {
		// The adapter has already added or removed the index in the shared list before calling
		// back, so its size is the new count.
		refreshAddButtonText(mSelectedItemIndexs.size());
	}
	
	/**
	 * 添加到黑名单异步任务
	 * 
	 */
	private class AddToIgnoreListAsyncTask extends MhmAsyncTask {
		// progress dialog
		private CustomRoundProcessDialog mDialog = new CustomRoundProcessDialog(AddFromContactsActivity.this);
		// Copies taken on the main thread, so that onDestroy clearing the lists cannot reach the
		// background work.
		private List<ContactItem> mContacts = new ArrayList<ContactItem>(mContactsList);
		/**
		 * Both copies are taken when the task is constructed, which happens inside the add
		 * button's click handler.
		 */
		private List<Integer> mIndexs = new ArrayList<Integer>(mSelectedItemIndexs);
		@Override
		protected void onPreExecute() {
			mDialog.setLoadingText(getString(R.string.saving));
			mDialog.setCancelable(false);
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void doInBackground() {
			// 添加到黑名单
			String ignoreListStr = PreferenceUtil.getIgnoreList(AddFromContactsActivity.this);
			// Entries already saved are parsed into a number-to-name map, so the new picks merge
			// with them instead of replacing them.
			Map<String, String> nameMap = IgnoreItemSerializer.importFromStringToMap(AddFromContactsActivity.this, ignoreListStr);
			// Indexes point into mContacts. Entries without a number are skipped, and a number
			// already in the map has its name replaced, so repeats do not create duplicates.
			for (int i = 0; i < mIndexs.size(); ++i) {
				int index= mIndexs.get(i);
				ContactItem ci = mContacts.get(index);
				if (!TextUtils.isEmpty(ci.getNumber())) {
					nameMap.put(MhmUtils.stringTrimAll(ci.getNumber()), ci.getName());
				}
			}
            // save to preferences	
            String newIgnoreListStr = IgnoreItemSerializer.formatToString(nameMap);
            // Stores the whole merged map in place of the old string, then sends
            // COMMAND_REFRESH_CONFIG through startService so the service can reload its settings.
            PreferenceUtil.setIgnoreList(AddFromContactsActivity.this, newIgnoreListStr);
            Intent i = CallRecorderService.getIntent(AddFromContactsActivity.this, CallRecorderService.COMMAND_REFRESH_CONFIG);
            // update record service setting
            startService(i);	

		}

		@Override
		protected void onPostExecute() {
			// Same guard as in the fetch task; otherwise ACTIVITY_RESULT_ADDED_CONTACT is set
			// before finish, so the caller can tell that something was added.
			if (mIsDestroyed) {
				return;
			}
			// dismiss dialog
			mDialog.dismiss();
			// set result
			AddFromContactsActivity.this.setResult(CommonDefine.ACTIVITY_RESULT_ADDED_CONTACT);
			// close window
			AddFromContactsActivity.this.finish();
			super.onPostExecute();
		}
	}

}
