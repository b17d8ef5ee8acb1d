/*
 * Binds each ContactItem of a shared list to a row showing its name, or its number when the name
 * is empty, plus the number and a checkbox image. Which rows are ticked lives in a list of
 * positions owned by the caller. getView reads that list, a checkbox click toggles the clicked
 * position in it and reports through IIgnoreAdapterCallback, and setAllCheckStatus fills or
 * empties it. Row views are recycled through a holder kept in the view tag, and the checkbox tag
 * is rewritten with the row position on every bind, so the one click listener per view always acts
 * on the row it currently shows.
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

import java.util.List;

public class IgnoreAdapter extends BaseAdapter {

    private IIgnoreAdapterCallback mCallback = null;

    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Same list object the caller holds; reloadData replaces it.
     */
    private List<ContactItem> mIgnoreList = null;
    private List<Integer> mSelectedItemIndexs = null;

    public IgnoreAdapter(
            IIgnoreAdapterCallback callback,
            Context context,
            List<ContactItem> ignoreList,
            List<Integer> selectedItemIndexs) {

        mCallback = callback;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mIgnoreList = ignoreList;
        mSelectedItemIndexs = selectedItemIndexs;
    }

    /**
     * Drops every reference so the adapter holds nothing of the activity; setAllCheckStatus then
     * returns early.
     */
    public void destroy() {
        mSelectedItemIndexs = null;
        mIgnoreList = null;
        mLayoutInflater = null;
        mContext = null;
        mCallback = null;
    }

    public interface IIgnoreAdapterCallback {

        void onItemCheckStateChanged();
    }

    private class IgnoreItemViewHolder {
        public ImageView mContactPhoto;
        public TextView mName;
        public TextView mNumber;
        public ImageView mCheckBox;
    }

    @Override
    public int getCount() {
        return mIgnoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIgnoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are removed and the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IgnoreItemViewHolder holder = null;
        if (convertView == null) {

            // The listener is attached only when a view is first inflated; recycled views keep it
            // and rely on the tag set below.
            convertView = mLayoutInflater.inflate(R.layout.ignore_contact_item, null);
            holder = new IgnoreItemViewHolder();

            holder.mCheckBox = (ImageView) convertView
                    .findViewById(R.id.ignore_contact_check_box);

            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckBoxClick(v);
                }
            });

            holder.mName = (TextView) convertView
                    .findViewById(R.id.ignore_contact_name);
            holder.mNumber = (TextView) convertView
                    .findViewById(R.id.ignore_contact_number);

            convertView.setTag(holder);
        } else {
            holder = (IgnoreItemViewHolder) convertView.getTag();
        }

        // Rewritten on each bind because a recycled view may have shown another row.
        holder.mCheckBox.setTag(position);
        ContactItem item = mIgnoreList.get(position);
        holder.mNumber.setText(item.getNumber());
        if (!TextUtils.isEmpty(item.getName())) {
            holder.mName.setText(item.getName());
        } else {
            holder.mName.setText(item.getNumber());
        }

        // contains boxes the position to an Integer, so it matches by value.
        if (mSelectedItemIndexs.contains(position)) {
            holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_unchecked);
        }

        return convertView;
    }

    private void onCheckBoxClick(View v) {
        Integer position = (Integer) v.getTag();
        // Skips tags that no longer fit the current list, for example after a reload to fewer
        // rows.
        if (position >= 0 && position < mIgnoreList.size()) {
            // The found slot, not the position, is then passed to remove(int), which removes by
            // index; passing the position directly would remove the wrong entry.
            int index = MhmUtils.getPosInList(mSelectedItemIndexs, position);
            if (index >= 0) {
                // Means it is already selected, so we need to reset it to unselected.
                mSelectedItemIndexs.remove(index);
                ((ImageView) v).setImageResource(R.drawable.ic_checkbox_unchecked);
            } else {
                // Means it is not selected yet, so we need to set it to selected.
                mSelectedItemIndexs.add(position);
                ((ImageView) v).setImageResource(R.drawable.ic_checkbox_checked);
            }
            mCallback.onItemCheckStateChanged();
        }
    }

    public void setAllCheckStatus(boolean isCheckedAll) {
        if (mIgnoreList == null || mSelectedItemIndexs == null)
            return;

        if (mIgnoreList.size() == 0)
            return;

        mSelectedItemIndexs.clear();

        if (isCheckedAll) {
            for (int i = 0; i < mIgnoreList.size(); i++) {
                mSelectedItemIndexs.add(i);
            }
        }

        // Redraws the rows so every checkbox image matches the new selection.
        super.notifyDataSetChanged();
    }

    public void reloadData(List<ContactItem> ignoreList, List<Integer> selectedItemIndexs) {
        mSelectedItemIndexs = selectedItemIndexs;
        mIgnoreList = ignoreList;

        // The activity passes the selection list it has just cleared, so all rows redraw unticked.
        super.notifyDataSetChanged();
    }
}
