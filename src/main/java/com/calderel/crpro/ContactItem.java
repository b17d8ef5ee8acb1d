package com.calderel.crpro;

/**
 * One phone number of a contact, as read from the phone's contacts or from the ignore list.
 */
public class ContactItem {
    private long mId;
    private String mName;
    private String mNumber;
    private String mSortKey;

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * The number is kept as given; spaces or dashes are not taken out here.
     */
    public void setNumber(String number) {
        mNumber = number;
    }

    public void setSortKey(String sortKey) {
        mSortKey = sortKey;
    }
}
