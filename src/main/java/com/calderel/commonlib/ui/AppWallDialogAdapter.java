/*
 * Feeds the app wall dialog's ListView one row per AppWallItem, binding icon, name and description
 * from the list it was given. Rows are reused through a view holder kept in each row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.calderel.commonlib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.commonlib.R;

import java.util.List;

public class AppWallDialogAdapter extends BaseAdapter {

    private Context mContext = null;
    private IAppWallDialogAdapterCallback mCallback = null;

    private LayoutInflater mLayoutInflater = null;
    private List<AppWallItem> mAppWallList = null;

    public AppWallDialogAdapter(IAppWallDialogAdapterCallback callback, Context context, List<AppWallItem> appWallList) {
	super();
	this.mCallback = callback;
	this.mContext = context;
	this.mLayoutInflater = LayoutInflater.from(mContext);
	this.mAppWallList = appWallList;
    }

    /**
     * Drops every reference so the context and list can be collected; getCount and getView read
     * the list, so the adapter must not be asked for rows afterwards.
     */
    public void destroy() {
	mAppWallList = null;
	mLayoutInflater = null;
	mContext = null;

	mCallback = null;
    }

    @Override
    public int getCount() {
	return mAppWallList.size();
    }

    @Override
    public Object getItem(int position) {
	return mAppWallList.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Row ids are simply positions, matching the index onItemClick uses.
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	AppWallItemViewHolder viewHolder = null;
	if (convertView == null) {
	    // Inflated without a parent; the ListView attaches the row itself.
	    convertView = mLayoutInflater.inflate(R.layout.common_app_wall_dialog_list_item, null);
	    viewHolder = new AppWallItemViewHolder();
	    viewHolder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
	    viewHolder.mAppName = (TextView) convertView.findViewById(R.id.app_name_text);
	    viewHolder.mAppDescription = (TextView) convertView.findViewById(R.id.app_description);
	    convertView.setTag(viewHolder);
	} else {
	    viewHolder = (AppWallItemViewHolder) convertView.getTag();
	}

	// A position past the list end leaves a reused row's old content in place instead of throwing.
	if (position < mAppWallList.size()) {
	    viewHolder.mAppIcon.setImageResource(mAppWallList.get(position).getAppIconResId());
	    viewHolder.mAppName.setText(mAppWallList.get(position).getAppName());
	    viewHolder.mAppDescription.setText(mAppWallList.get(position).getAppDescription());
	}

	return convertView;
    }

    private class AppWallItemViewHolder {
	public ImageView mAppIcon;
	public TextView mAppName;
	public TextView mAppDescription;
    }

    /**
     * Implemented by AppWallDialog, whose method body is empty.
     */
    public interface IAppWallDialogAdapterCallback {

	public abstract void onItemCheckStateChanged();

    }

}
