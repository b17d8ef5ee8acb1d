/*
 * Backs the rows of the contacts list and their selection. Each row shows a name, or the number
 * when the name is empty, together with the number and a checkbox. Tapping a checkbox adds or
 * removes that row's position in the selection list handed in by the owner, then calls the
 * callback. getCharPosition maps a letter to the first row whose sort key starts with it and
 * caches hits; setAllCheckStatus refills the selection with every position or with none. After
 * destroy its fields are null, so the adapter must not be used again.
 */
package com.calderel.crpro;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class AddFromContactsAdapter extends BaseAdapter {

	private IAddFromContactsAdapterCallback mCallback = null;
	private LayoutInflater mLayoutInflater = null;
	// 联系人列表
	private List<ContactItem> mContactsList = null;
	// 选择的联系人索引列表
	private List<Integer> mSelectedContactsIndexs = null;
	/**
	 * Maps a letter to its first row. Only hits are stored, so a letter with no match is scanned
	 * again each time.
	 */
	private HashMap<Character, Integer> mChars = new HashMap<Character, Integer>();
	
	private Context mContext;

	public interface IAddFromContactsAdapterCallback {
		// 当CheckBox被选择的时候作出响应
		void onItemCheckStateChanged();
	}
	
	/**
	 * Keeps references to both lists, not copies, so selection changes made here are seen by the
	 * owner.
	 */
	public AddFromContactsAdapter(IAddFromContactsAdapterCallback callback, Context context, List<ContactItem> contactsItemList, List<Integer> selectedContactsItemIndexs) {
		this.mCallback = callback;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
		this.mContactsList = contactsItemList;
		this.mSelectedContactsIndexs = selectedContactsItemIndexs;
	}
	
	public void destroy() {
		mSelectedContactsIndexs = null;
		mContactsList = null;
		mLayoutInflater = null;
		mContext = null;
		mCallback = null;
		if (mChars != null) {
			mChars.clear();
			mChars = null;
		}
	}

	@Override
	public int getCount() {
		return mContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItemViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.add_contact_item, null);
			holder = new ContactItemViewHolder();

			holder.mCheckBox = (ImageView) convertView.findViewById(R.id.add_contact_check_box);
			// The listener is set once per inflated view. It reads the position from the tag
			// because a recycled view is rebound to other rows.
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// get the position of item
					Integer position = (Integer) v.getTag();	
					if (position < 0 || position >= mContactsList.size()) {
						return;
					}
						
					// get index
					int index = MhmUtils.getPosInList(mSelectedContactsIndexs, position);
					if (index >= 0) {
						ImageView checkBox = (ImageView) v;
						// index is an int, so this calls List.remove(int) and deletes by slot, not
						// by value; with selection [5, 2] and position 2, slot 1 goes and [5] is
						// left.
						mSelectedContactsIndexs.remove(index);
						checkBox.setImageResource(R.drawable.ic_checkbox_unchecked);
					} else {
						ImageView checkBox = (ImageView) v;
						mSelectedContactsIndexs.add(position);
						checkBox.setImageResource(R.drawable.ic_checkbox_checked);
					}
					
					mCallback.onItemCheckStateChanged();
				}});
			
			holder.mName = (TextView) convertView.findViewById(R.id.add_contact_name);
			holder.mNumber = (TextView) convertView.findViewById(R.id.add_contact_number);

			convertView.setTag(holder);
		} else {
			holder = (ContactItemViewHolder) convertView.getTag();
		}
		// set tag(position of item)
		holder.mCheckBox.setTag(position);
		ContactItem contact = mContactsList.get(position);

		holder.mNumber.setText(contact.getNumber());
		if (!TextUtils.isEmpty(contact.getName())) {
			holder.mName.setText(contact.getName());
		} else {
			holder.mName.setText(contact.getNumber());
		}
		// left icon
		if (this.mSelectedContactsIndexs.contains(position)) {
			holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_unchecked);
		}

		return convertView;		
	}
	
	private class ContactItemViewHolder {
		public ImageView mContactPhoto = null;
		public TextView mName = null;
		public TextView mNumber = null;
		public ImageView mCheckBox = null;
	}
	
	// 获取某个字母的位置
	public int getCharPosition(Character c) {
		// 大字母
		Character upperChar = Character.toUpperCase(c);
		// 检查缓存
		Integer cacheV = mChars.get(upperChar);
		if (cacheV != null) {
			return cacheV;
		}

		// 遍历列表
		for (int i = 0; i < mContactsList.size(); i++) {
			String sortKey = mContactsList.get(i).getSortKey();
			if (!TextUtils.isEmpty(sortKey)) {
				// Compares the uppercased first character of the sort key; with keys "adam",
				// "Bob", "bea", the letter 'b' returns 1 and caches B→1.
				char firstChar = Character.toUpperCase(sortKey.charAt(0));
				if (firstChar == upperChar) {
					mChars.put(upperChar, i);
					return i;
				}
			}
		}

		return -1;
	}
	
	/**
	 * 全部选择或者全部反选
	 * @param isChecked 选择或反选
	 */
	public void setAllCheckStatus(boolean isChecked) {
		if (mContactsList == null || mSelectedContactsIndexs == null || mContactsList.size() == 0) {
			return;
		}
	
		// Clearing first means unchecking leaves the list empty, and checking gives exactly 0 to
		// size-1 with no repeats.
		mSelectedContactsIndexs.clear();
		if (isChecked) {
			// add all items
			for (int i = 0; i < mContactsList.size(); ++i) {
				mSelectedContactsIndexs.add(i);
			}
		}
		// adapter data has changed, notify UI
		super.notifyDataSetChanged();
	}
}
