/*
 * Feeds the app wall activity's ListView one row per AppWallItem, inflating
 * common_app_wall_list_item and binding icon, name and description. It mirrors
 * AppWallDialogAdapter except for the row layout. Reused rows keep their view holder in the tag,
 * so child lookups happen only on first inflation.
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

public class AppWallListAdapter extends BaseAdapter {

    private Context mContext = null;
    private IAppWallListAdapterCallback mCallback = null;

    private LayoutInflater mLayoutInflater = null;
    private List<AppWallItem> mAppWallList = null;

    public AppWallListAdapter(IAppWallListAdapterCallback callback, Context context, List<AppWallItem> appWallList) {
	super();
	this.mCallback = callback;
	this.mContext = context;
	this.mLayoutInflater = LayoutInflater.from(mContext);
	this.mAppWallList = appWallList;
    }

    /**
     * Drops all references; getCount and getView read the list, so the adapter must not serve rows
     * afterwards.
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
	// Positions double as ids, matching the index onItemClick uses.
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	AppWallItemViewHolder viewHolder = null;
	// A null convertView means no recycled row is available, so a new one is inflated and its
	// children are cached.
	if (convertView == null) {
	    convertView = mLayoutInflater.inflate(R.layout.common_app_wall_list_item, null);
	    viewHolder = new AppWallItemViewHolder();
	    viewHolder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
	    viewHolder.mAppName = (TextView) convertView.findViewById(R.id.app_name_text);
	    viewHolder.mAppDescription = (TextView) convertView.findViewById(R.id.app_description);
	    convertView.setTag(viewHolder);
	} else {
	    viewHolder = (AppWallItemViewHolder) convertView.getTag();
	}

	// A position past the list end leaves the row unchanged instead of throwing.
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
     * Implemented by AppWallListActivity with an empty body.
     */
    public interface IAppWallListAdapterCallback {

	public abstract void onItemCheckStateChanged();

    }
}
