/*
 * Lets the user browse folders under external storage and returns the chosen folder, or a folder
 * plus a typed file name, to the caller. DirAdapter owns the current path and the sorted subfolder
 * names; list taps, the back key and the OK button all read or move that path, and the path label
 * is refreshed after each move. With no default name extra the screen is folder-only and the name
 * field is hidden. The result intent targets the class named in the RESULT_CLASS_NAME extra and
 * carries the path under RESULT_FIELD_PATH.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelDirActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {

	public final static String DEFAULT_NAME = "default_name";
	public final static String DEFAULT_FOLDER = "default_folder";
	public final static String RESULT_FIELD_PATH = "path";
	public final static String RESULT_CLASS_NAME = "result_class_name";

	DirAdapter mAdapter;
	ListView mList;
	EditText mEditText;
	TextView mPath;
	String mClassName;
	boolean mOnlyFolder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mOnlyFolder = false;
		this.setContentView(R.layout.activity_selectdir);

		Intent intent = getIntent();
		String defaultName = getIntent().getStringExtra(DEFAULT_NAME);
		String defaultFolder = getIntent().getStringExtra(DEFAULT_FOLDER);
		
		// A missing or empty default name switches to folder-only mode.
		if (defaultName == null || defaultName.length() == 0) {
			// only show folder.
			mOnlyFolder = true;
		}

		mClassName = null;
		mClassName = intent.getStringExtra(RESULT_CLASS_NAME);

		mList = (ListView) findViewById(R.id.sel_dir_file_list);
		mPath = (TextView) findViewById(R.id.sel_dir_path);
		mPath.requestFocus();
		mEditText = (EditText) findViewById(R.id.sel_dir_file_name);
		if (!mOnlyFolder) {
			mEditText.addTextChangedListener(this);
			mEditText.setText(defaultName);
			mEditText.clearFocus();
		} else {
			mEditText.setVisibility(View.GONE);
		}

		findViewById(R.id.sel_dir_ok).setOnClickListener(this);
		findViewById(R.id.sel_dir_cancel).setOnClickListener(this);
		mList.setOnItemClickListener(this);

		mAdapter = new DirAdapter(this);
		mList.setAdapter(mAdapter);

		// The default folder is created if missing; it becomes the start folder only if it exists
		// or could be made, otherwise browsing starts at the storage root.
		if (defaultFolder != null && checkFolderExists(defaultFolder)) {
			mAdapter.setCurrentPath(defaultFolder);
		}
		mPath.setText(mAdapter.mCurrentPath);
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Has a side effect: a missing path is created with all its parents, and true means the folder
	 * exists afterwards.
	 */
	public boolean checkFolderExists(String path) {
		boolean ret = false;
		File file = new File(path);
		if (!file.exists()) {
			ret = file.mkdirs();
		} else {
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.openItem(position);
		mPath.setText(mAdapter.mCurrentPath);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Editing the name refreshes only the folder label; the label never shows the typed name.
		if (mAdapter != null) {
			mPath.setText(mAdapter.mCurrentPath);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sel_dir_ok) {
			if (mOnlyFolder) {
				if (mClassName != null) {
					try {
						Class<?> cls = Class.forName(mClassName);
						Intent intent = new Intent(this, cls);
						intent.putExtra(RESULT_FIELD_PATH, mAdapter.mCurrentPath);
						this.setResult(RESULT_OK, intent);

					} catch (Exception e) {
					}
				}
			} else {
				if (mEditText != null) {
					// Empty names and names starting with "." are refused with a toast and the
					// screen stays open.
					if (mEditText.getText() == null
							|| mEditText.getText().length() == 0
							|| mEditText.getText().toString().startsWith(".")) {
						Toast.makeText(this, R.string.select_dir_specify_file_name,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// The returned path is the folder plus "/" plus the name, for example
					// "/storage/x" and "a.amr" give "/storage/x/a.amr". If the class name is
					// missing or cannot be loaded no result is set, but the screen still finishes.
					if (mClassName != null) {
						try {
							Class<?> cls = Class.forName(mClassName);
							Intent intent = new Intent(this, cls);
							intent.putExtra(RESULT_FIELD_PATH, mAdapter.mCurrentPath
									+ "/" + mEditText.getText());
							this.setResult(RESULT_OK, intent);

						} catch (Exception e) {
						}
					}
				}
			}
			finish();
		} else if (id == R.id.sel_dir_cancel) {
			try {
				if (mClassName != null) {
					Class<?> cls = Class.forName(mClassName);
					Intent intent = new Intent(this, cls);
					this.setResult(RESULT_CANCELED, intent);
				}
			} catch (Exception e) {
			}
			finish();
		}
	}

	class DirAdapter extends BaseAdapter {

		/**
		 * Stays "/" only when the external storage path is empty.
		 */
		String mRoot = "/";
		Context mContext;
		LayoutInflater mInflater;

		String mCurrentPath;
		int mCurrentIndex = -1;
		List<String> mFolders = new ArrayList<String>();

		DirAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);

			// set root
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (rootPath != null && !rootPath.equals("")) {
				mRoot = rootPath;
			}
			mCurrentPath = mRoot;
			updateList();
		}
		
		public void setCurrentPath(String standardFolder) {
			mCurrentPath = standardFolder;
			updateList();
		}

		void updateList() {
			File[] allFiles = new File(mCurrentPath).listFiles();
			// When the folder cannot be listed only ".." is shown, so no other folder's entries
			// stay.
			mFolders.clear();
			if (allFiles != null) {
				for (File f : allFiles) {
					if (f.isDirectory()) {
						mFolders.add(f.getName());
					}
				}

				// Sorted before ".." goes in front, since openItem treats position 0 as "up"
				// whenever not at the root.
				if (mFolders.size() >= 2)
					Collections.sort(mFolders);
			}
			if (!mCurrentPath.equals(mRoot)) {
				mFolders.add(0, "..");
			}
		}

		/**
		 * Position 0 is ".." only away from the root; at the root it is the first real subfolder.
		 */
		void openItem(int position) {
			if (position == 0 && !mCurrentPath.equals(mRoot)) {
				goUp();
			} else {
				enterDir(mFolders.get(position));
			}
		}

		void goUp() {
			// Reached from openItem only when the current path differs from the root.
			mCurrentPath = new File(mCurrentPath).getParentFile()
					.getAbsolutePath();
			updateList();
			notifyDataSetChanged();
		}

		void enterDir(String dir) {
			// The name is appended to the current path as text, for example "/a" and "b" give
			// "/a/b".
			mCurrentPath += "/";
			mCurrentPath += dir;
			updateList();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView textView;

			if (view == null) {
				view = mInflater.inflate(R.layout.select_dir_item, null);
				textView = (TextView) view.findViewById(R.id.folder_name);
				// The tag holds the name TextView itself, so recycled rows skip the lookup.
				view.setTag(textView);
			} else {
				textView = (TextView) view.getTag();
			}
			if (textView != null && position >= 0
					&& mFolders.size() > position) {
				textView.setText(mFolders.get(position));
			}
			return view;
		}

		public void destroy() {
			// After this, getCount would fail, so the adapter must be detached with the activity.
			if (mFolders != null) {
				mFolders.clear();
				mFolders = null;
			}
			
			mInflater = null;
			mContext = null;
		}

	}

	@Override
	public void onBackPressed() {
		// Back moves up one folder until the root is reached, and only then leaves the screen.
		if (!mAdapter.mCurrentPath.equalsIgnoreCase(mAdapter.mRoot)) {
			mAdapter.openItem(0);
			mPath.setText(mAdapter.mCurrentPath);
		} else {
			super.onBackPressed();
		}
	}
}
