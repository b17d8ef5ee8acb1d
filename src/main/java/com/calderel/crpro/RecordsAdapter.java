/*
 * Backs a list of recorded calls, binding each RecordItem to a row that shows the contact,
 * duration, timestamp, a new-record marker, a direction icon and a checkbox image. Selection is
 * kept as a list of row positions held by reference, so checkbox taps and setAllCheckStatus change
 * the same list object the caller passed in and then tell the caller or the list view. reloadData
 * swaps both lists and refreshes. After destroy the adapter must not be asked for data again.
 */
package com.calderel.crpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecordsAdapter extends BaseAdapter {
	private List<RecordItem>    mAllRecords           = null;
	/**
	 * Holds positions into mAllRecords, not record objects, so it must be replaced together with
	 * mAllRecords whenever the records change.
	 */
	private List<Integer>       mSelectedRecordIndexs = null;
	
	private Context             mContext              = null;
	private LayoutInflater      mLayoutInflater       = null;
	private IRecordsAdapterCallback mCallback         = null;

	public static interface IRecordsAdapterCallback {
		public void onItemCheckStateChanged();
	}
	
	public RecordsAdapter(IRecordsAdapterCallback callback, Context context, List<RecordItem> allRecords, List<Integer> selectedRecordIndexs) {
		mCallback = callback;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mAllRecords = allRecords;
		mSelectedRecordIndexs = selectedRecordIndexs;
	}
	
	public void destroy() {
		mSelectedRecordIndexs = null;
		mAllRecords = null;
		
		mLayoutInflater = null;
		mContext = null;
		mCallback = null;
	}
	
	/**
	 * Both lists are replaced before the refresh so the next getView reads a consistent pair.
	 */
	public void reloadData(List<RecordItem> allRecords, List<Integer> selectedRecordIndexs) {
		mSelectedRecordIndexs = selectedRecordIndexs;
		mAllRecords = allRecords;
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mAllRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}
	
	public static class RecordItemViewHolder	{
		public ImageView mCheckBox = null;
		public TextView mContactName = null;
		public ImageView mDirectionIcon = null;
		public TextView mDuration = null;
		public TextView mTime = null;
		public ImageView mNewIndex = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordItemViewHolder holder = null;
		
		if (convertView == null) {
			// The click listener is attached once, when a row is first inflated; it reads the row
			// position from the checkbox tag, which is reset on every bind, so a recycled row
			// toggles the record it currently shows.
			convertView = mLayoutInflater.inflate(R.layout.record_item_normal, null);
			holder = new RecordItemViewHolder();
			holder.mCheckBox = (ImageView) convertView.findViewById(R.id.record_check_box);
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer idx = (Integer) v.getTag();
					// Guards against a tag left over from a longer list after a reload.
					if (idx < 0 || idx >= mAllRecords.size())	{
						return ;
					}
					
					// The result is used as an index into the selection list: remove(int) drops
					// the entry at that slot, and a negative result means the position is not
					// selected.
					int sel = MhmUtils.getPosInList(mSelectedRecordIndexs, idx);	
					if (sel >= 0)	{
						mSelectedRecordIndexs.remove(sel);
						((ImageView) v).setImageResource(R.drawable.ic_checkbox_unchecked);
					} else {
						mSelectedRecordIndexs.add(idx);
						((ImageView) v).setImageResource(R.drawable.ic_checkbox_checked);
					}
					// The image is changed directly here instead of through a refresh, and the
					// caller is told afterwards so it can update its own state.
					mCallback.onItemCheckStateChanged();
				}
			});
			holder.mContactName = (TextView) convertView.findViewById(R.id.record_contact_name);
			holder.mDirectionIcon = (ImageView) convertView.findViewById(R.id.record_call_direction);
			holder.mNewIndex = (ImageView) convertView.findViewById(R.id.record_new_index);
			holder.mDuration = (TextView) convertView.findViewById(R.id.record_duration);
			holder.mTime = (TextView) convertView.findViewById(R.id.record_time);
			
			convertView.setTag(holder);
		} else {
			holder = (RecordItemViewHolder) convertView.getTag();
		}
		
		
		holder.mCheckBox.setTag(position);
		RecordItem item = mAllRecords.get(position);
		
		// A stored name of "???" is shown as the localized unknown-number text; if the context is
		// already cleared the name view keeps whatever text the recycled row had.
		if (item.getContactName().contentEquals("???")) {
			if (mContext != null) {
				holder.mContactName.setText(mContext.getResources().getString(R.string.unknown_number));
			}
		} else {
			holder.mContactName.setText(item.getContactName());
		}
		holder.mDuration.setText(MhmUtils.formatTime2String(item.getDuration()));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		holder.mTime.setText(format.format(item.getDate()));
		
		holder.mNewIndex.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
		
		// Any direction other than INCOMING_CALL shows the outgoing icon.
		int iconRes  = R.drawable.ic_call_incoming;
		if (item.getDirection() == CommonDefine.INCOMING_CALL) {
			iconRes = R.drawable.ic_call_incoming;
		} else {
			iconRes = R.drawable.ic_call_outgoing;
		}
		holder.mDirectionIcon.setImageResource(iconRes);
		
		// The int position is boxed, so contains compares by value against the stored Integers.
		if (mSelectedRecordIndexs.contains(position)) {
			holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
		return convertView;
	}

	public void setAllCheckStatus(boolean checked) {
		if (mAllRecords == null || mSelectedRecordIndexs == null) {
			return ;
		}

		// With no records the selection is left unchanged.
		if (mAllRecords.size() == 0) {
			return ;
		}
		
		mSelectedRecordIndexs.clear();
		// Checking all stores every position 0..n-1, for example 0, 1, 2 for three records;
		// unchecking leaves the list empty.
		if (checked) {
			for (int i = 0; i < mAllRecords.size(); ++i) {
				mSelectedRecordIndexs.add(i);
			}
		}
		
		super.notifyDataSetChanged();
	}
}
