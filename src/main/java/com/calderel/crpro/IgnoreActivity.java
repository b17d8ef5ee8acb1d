/*
 * Lists the contacts stored in the ignore-list preference, lets the user tick rows, and writes the
 * list back without the ticked ones. onCreate builds the buttons and starts
 * LoadIgnoreListAsyncTask, which parses the preference string into mIgnoreList and hands it to an
 * IgnoreAdapter. Deleting runs updateIgnoreListAsyncTask, which saves, asks CallRecorderService to
 * refresh its config and reloads through refreshMe. mIgnoreList and mSelectedItemIndexs are shared
 * by reference with the adapter, which edits the selection while the activity reads its size;
 * mIsRefreshing picks whether a load reuses the adapter or makes a new one.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.calderel.commonlib.asynctask.MhmAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreActivity extends Activity implements IgnoreAdapter.IIgnoreAdapterCallback {

    private List<ContactItem> mIgnoreList;
    /**
     * Set in onDestroy so that task results arriving afterwards are dropped.
     */
    private boolean mIsDestroyed = false;
    private Button mBackButton = null;
    private Button mAddButton = null;
    private Button mDeleteButton = null;
    private ImageView mCheckAllBox = null;
    private boolean mIsCheckedAll = false;
    /**
     * True only between refreshMe and the next load result; it tells that load to reload the
     * existing adapter.
     */
    private boolean mIsRefreshing = false;
    private ListView mListView = null;
    /**
     * Positions into mIgnoreList; the adapter adds and removes entries in this same list object.
     */
    private List<Integer> mSelectedItemIndexs = null;
    private IgnoreAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore);

        initialMe();
    }

    @Override
    protected void onDestroy() {
        // Set first, so a pending task's onPostExecute returns instead of touching the views
        // released below.
        mIsDestroyed = true;
        mAddButton = null;
        mBackButton = null;
        mDeleteButton = null;
        mListView = null;

        if (null != mAdapter) {
            mAdapter.destroy();
            mAdapter = null;
        }

        if (null != mIgnoreList) {
            mIgnoreList.clear();
            mIgnoreList = null;
        }
        if (null != mSelectedItemIndexs) {
            mSelectedItemIndexs.clear();
            mSelectedItemIndexs = null;
        }

        super.onDestroy();
    }

    private void initialMe() {
        mIsDestroyed = false;
        mIsRefreshing = false;

        // Created before any load, because the adapter is built around this exact list and
        // refreshMe later clears it in place.
        mSelectedItemIndexs = new ArrayList<Integer>();
        mSelectedItemIndexs.clear();

        // Initial Back button
        mBackButton = (Button) findViewById(R.id.btn_ignore_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Initial Add Button
        mAddButton = (Button) findViewById(R.id.button_ignore_list_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IgnoreActivity.this, AddFromContactsActivity.class);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, CommonDefine.ACTIVITY_REQUEST_ADD_CONTACT);
            }
        });

        // Initial Delete Button
        mDeleteButton = (Button) findViewById(R.id.button_ignore_list_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no row ticked, nothing is saved or reloaded.
                if (mSelectedItemIndexs.size() > 0) {
                    // Delete Selected Items and save to Preference
                    new updateIgnoreListAsyncTask().execute();
                }
            }
        });

        // Initial Check All
        mCheckAllBox = (ImageView) findViewById(R.id.check_ignore_list_checkall);
        mCheckAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no rows, the check-all box neither toggles nor changes its icon.
                if (mIgnoreList == null || mIgnoreList.size() == 0)
                    return;

                if (mIsCheckedAll) {
                    // is checked then reset it
                    mCheckAllBox
                            .setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                } else {
                    // is not checked then set it checked
                    mCheckAllBox
                            .setBackgroundResource(R.drawable.ic_checkbox_checked);
                }

                mIsCheckedAll = !mIsCheckedAll;
                if (null != mAdapter) {
                    mAdapter.setAllCheckStatus(mIsCheckedAll);
                }
                // For example, with three rows, ticking all fills the selection with 0, 1 and 2
                // and the button shows a count of 3; unticking clears the selection and shows 0.
                refreshDeleteButtonText(mIsCheckedAll ? mIgnoreList.size() : 0);
            }
        });

        mListView = (ListView) findViewById(R.id.list_ignore_contacts);

        // Initial List View
        new LoadIgnoreListAsyncTask().execute();

        // Shows a zero count before the first load has finished.
        refreshDeleteButtonText(0);
    }

    private void refreshDeleteButtonText(int checkedItemSize) {
        String deleteText = getString(R.string.delete_selected);
        // For example, two ticked rows give the delete_selected text followed by "(2)".
        mDeleteButton.setText(deleteText + "(" + checkedItemSize + ")");
    }

    // Only from AddFromContactsActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload only happens when AddFromContactsActivity returns that contacts were added;
        // any other result leaves the list as it is.
        if (requestCode == CommonDefine.ACTIVITY_REQUEST_ADD_CONTACT && resultCode == CommonDefine.ACTIVITY_RESULT_ADDED_CONTACT) {
            refreshMe();
        }
    }

    @Override
    public void onItemCheckStateChanged() {
        // The adapter has already changed the shared selection list, so its size is the current
        // count.
        refreshDeleteButtonText(mSelectedItemIndexs.size());
    }

    private void refreshMe() {
        // Everything reset here is tied to positions in the old list, which the reload replaces.
        mIsRefreshing = true;
        mIsCheckedAll = false;
        // Cleared in place rather than replaced, since the adapter and the next reloadData use
        // this same list object.
        mSelectedItemIndexs.clear();
        mCheckAllBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        refreshDeleteButtonText(0);
        new LoadIgnoreListAsyncTask().execute();
    }

    private class updateIgnoreListAsyncTask extends MhmAsyncTask {

        /**
         * Built when the task object is created, which happens in the delete click handler.
         */
        private CustomRoundProcessDialog mDialog = new CustomRoundProcessDialog(IgnoreActivity.this);
        // Copies taken on the main thread, so that onDestroy clearing the lists cannot reach the
        // background work.
        private List<ContactItem> mList = new ArrayList<ContactItem>(mIgnoreList);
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

            // Keyed by number, so rows sharing a number become one entry holding the last name
            // seen, and ticking any one of them removes that number.
            Map<String, String> ignoreMap = new HashMap<String, String>();
            // Cast From List to Map
            for (int i = 0; i < mList.size(); i++) {
                ContactItem item = mList.get(i);
                if (!TextUtils.isEmpty(item.getNumber())) {
                    ignoreMap.put(item.getNumber(), item.getName());
                }
            }

            // Delete selected Items
            for (int i = 0; i < mIndexs.size(); i++) {
                // The indexes refer to positions in mList, taken together with it.
                int index = mIndexs.get(i);
                // For example, rows 111 Ann and 222 Bob with index 1 ticked leave only 111 in the
                // map, which is saved as one entry.
                ContactItem item = mList.get(index);
                if (!TextUtils.isEmpty(item.getNumber())) {
                    ignoreMap.remove(item.getNumber());
                }
            }

            // Serialize to String
            String ignoreString = IgnoreItemSerializer.formatToString(ignoreMap);
            // Update String and persistence Preference
            PreferenceUtil.setIgnoreList(IgnoreActivity.this, ignoreString);

            // Asks the service to reload; the service is started after the preference is
            // written.
            Intent reloadIntent = CallRecorderService.getIntent(IgnoreActivity.this, CallRecorderService.COMMAND_REFRESH_CONFIG);
            startService(reloadIntent);
        }

        @Override
        protected void onPostExecute() {
            // After onDestroy the views and lists are gone, so nothing is dismissed or reloaded.
            if (mIsDestroyed)
                return;
            mDialog.dismiss();
            // Reloads from the preference just written, so the list shows what was saved and the
            // selection starts empty.
            refreshMe();
            super.onPostExecute();
        }
    }

    private class LoadIgnoreListAsyncTask extends MhmAsyncTask {

        private CustomRoundProcessDialog mWaitDialog = null;
        private List<ContactItem> mLoadedList = null;

        @Override
        protected void onPreExecute() {
            mWaitDialog = new CustomRoundProcessDialog(IgnoreActivity.this);
            mWaitDialog.setLoadingText(getString(R.string.loading));
            mWaitDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void doInBackground() {
            String ignoreString = PreferenceUtil.getIgnoreList(IgnoreActivity.this);

            mLoadedList = IgnoreItemSerializer.importFromStringToList(IgnoreActivity.this,
                    ignoreString);
        }

        @Override
        protected void onPostExecute() {
            if (mIsDestroyed)
                return;

            mWaitDialog.dismiss();

            // The old list, which the adapter may still hold, is cleared here on the main thread,
            // just before the adapter is given the new one.
            if (mIgnoreList != null) {
                mIgnoreList.clear();
                mIgnoreList = null;
            }
            mIgnoreList = mLoadedList;

            // The refresh path reuses the adapter made by the first load and gives it the new list
            // together with the just-cleared selection.
            if (mIsRefreshing) {
                mAdapter.reloadData(mIgnoreList, mSelectedItemIndexs);
                mIsRefreshing = false;
            } else {
                // On the first load the activity is passed both as the check-state callback and as
                // the context.
                mAdapter = new IgnoreAdapter(
                        IgnoreActivity.this,
                        IgnoreActivity.this,
                        mIgnoreList,
                        mSelectedItemIndexs);
                mListView.setAdapter(mAdapter);
            }
            super.onPostExecute();
        }
    }
}
