/*
 * Holds one call record as read from or written to the database: contact name and number, call
 * direction, duration, start time, audio file name and a new flag. The id is not a constructor
 * argument and is set only through setId. copyTo turns the other fields into the ContentValues
 * used for database writes.
 */
package com.calderel.crpro;

import android.content.ContentValues;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordItem {
    private long mId;
    private String mContactName;
    private String mContactNumber;
    private int mCallDirection;
    private int mDuration;
    private Date mDate;
    private String mFileName;
    /**
     * The default true is always replaced by the constructor's isNew argument.
     */
    private boolean mIsNew = true;

    public RecordItem(String contactNumber, String contactName, int direction,
            Date startTime, int duration, String fileName, boolean isNew) {
        mContactName = contactName;
        mContactNumber = contactNumber;
        mCallDirection = direction;
        mDuration = duration;
        mDate = startTime;
        mFileName = fileName;
        mIsNew = isNew;
    }
    
    public String getContactName() {
        return mContactName;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public Date getDate() {
        return mDate;
    }
    
    public int getDuration() {
        return mDuration;
    }
    
    public String getFileName() {
        return mFileName;
    }

    public long getId() {
        return mId;
    }
    
    public int getDirection() {
        return mCallDirection;
    }
    
    public boolean isNew() {
        return mIsNew;
    }
    
    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        mContactNumber = contactNumber;
    }
    
    public void setDate(Date date) {
        mDate = date;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }
    
    public void setId(long id) {
        mId = id;
    }

    public void setDirection(int direction) {
        mCallDirection = direction;
    }
    
    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public void copyTo(ContentValues values) {
        // Cleared first, so no column from an earlier use of the same ContentValues remains. The
        // id is never written.
        values.clear();
        
        // A null or empty name is replaced by the number, so the stored name is empty only when
        // the number is too.
        if (TextUtils.isEmpty(mContactName)) {
            values.put(CallRecorderDbOpenHelper.FIELD_CONTACT_NAME, mContactNumber);
        } else {
            values.put(CallRecorderDbOpenHelper.FIELD_CONTACT_NAME, mContactName);
        }
        
        values.put(CallRecorderDbOpenHelper.FIELD_CONTACT_NUMBER, mContactNumber);
        values.put(CallRecorderDbOpenHelper.FIELD_CALL_DIRECTION, mCallDirection);
        values.put(CallRecorderDbOpenHelper.FIELD_DURATION, mDuration);
        // The start time is stored as text with milliseconds, formatted in the device's default
        // locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        values.put(CallRecorderDbOpenHelper.FIELD_START_TIME, sdf.format(mDate));
        values.put(CallRecorderDbOpenHelper.FIELD_FILE_NAME, mFileName);
        // The flag is stored as the integer 1 or 0.
        values.put(CallRecorderDbOpenHelper.FIELD_NEW_ITEM, mIsNew ? 1 : 0);
    }
}
