/*
 * Converts ignore entries between a number-to-name map or a list of ContactItem and the single
 * string the activity keeps in preferences. Each entry is written as the number, ';', the name and
 * ITEM_POSTFIX, one entry after another, and the two parsers read this back with the same
 * character loop. The map parser passes numbers through MhmUtils.stringTrimAll and keeps one entry
 * per number; the list parser keeps entries in string order, duplicates included.
 */
package com.calderel.crpro;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreItemSerializer {

    public static final char SEPERATOR_CHAR = ';';
    public static final char ITEM_POSIFIX_LAST_CHAR = '#';
    /**
     * Ends with ITEM_POSIFIX_LAST_CHAR, which is why the parsers test for the end of an entry only
     * when that character arrives.
     */
    public static final String ITEM_POSTFIX = "*@m&#";

    public static String formatToString(Map<String, String> dataList) {
        StringBuilder sb = new StringBuilder();

        // For a HashMap, as the activity passes, key order is not defined, so entry order in the
        // result can vary.
        for (String number : dataList.keySet()) {
            if (!TextUtils.isEmpty(number)) {
                sb.append(number);
                sb.append(SEPERATOR_CHAR);
                sb.append(dataList.get(number));
                // For example, 111 mapped to Ann becomes 111;Ann*@m&# in the output.
                sb.append(ITEM_POSTFIX);
            }
        }

        return sb.toString();
    }

    public static String formatToString(List<ContactItem> dataList) {
        StringBuilder sb = new StringBuilder();
        for (ContactItem item : dataList) {
            if (!TextUtils.isEmpty(item.getNumber())) {
                sb.append(item.getNumber());
                sb.append(SEPERATOR_CHAR);
                sb.append(item.getName());
                sb.append(ITEM_POSTFIX);
            }
        }

        return sb.toString();
    }

    public static Map<String, String> importFromStringToMap(Context context, String retStringList) {
        Map<String, String> dataList = new HashMap<String, String>();
        boolean shouldAddNewItem = true;
        String number = "";
        String name = "";
        String tempName = "";
        // Empty input returns an empty map; text after the last complete postfix is never added.
        for (int i = 0; i < retStringList.length(); i++) {
            char item = retStringList.charAt(i);
            // Only the first ';' of an entry splits the number from the name; later ones stay in
            // the name, so 1;a;b*@m&# gives the name a;b.
            if (shouldAddNewItem && item == SEPERATOR_CHAR) {
                shouldAddNewItem = false;
                number = tempName;
                tempName = "";
                continue;
            } else if (item == ITEM_POSIFIX_LAST_CHAR) {
                tempName += item;

                // A '#' inside a name does not end the entry: for 5;Bo#b*@m&# the first check
                // fails on Bo#, and the name comes out as Bo#b.
                if (tempName.endsWith(ITEM_POSTFIX)) {
                    name = tempName.substring(0, tempName.length() - ITEM_POSTFIX.length());

                    String formatedNumber = MhmUtils.stringTrimAll(number);
                    if (!TextUtils.isEmpty(formatedNumber)) {
                        dataList.put(formatedNumber, name);
                    }

                    tempName = "";
                    name = "";
                    shouldAddNewItem = true;
                }

                continue;
            } else {
                tempName += item;
            }
        }

        return dataList;
    }

    public static List<ContactItem> importFromStringToList(Context context, String retStringList) {
        List<ContactItem> dataList = new ArrayList<ContactItem>();
        boolean shouldAddNewItem = true;
        String number = "";
        String name = "";
        String tempName = "";
        // Same loop as importFromStringToMap, but numbers are kept exactly as read.
        for (int i = 0; i < retStringList.length(); i++) {
            char item = retStringList.charAt(i);
            if (shouldAddNewItem && item == SEPERATOR_CHAR) {
                shouldAddNewItem = false;
                number = tempName;
                tempName = "";
                continue;
            } else if (item == ITEM_POSIFIX_LAST_CHAR) {
                tempName += item;

                if (tempName.endsWith(ITEM_POSTFIX)) {
                    // Strips the postfix, leaving only the name.
                    name = tempName.substring(0, tempName.length() - ITEM_POSTFIX.length());

                    // Entries with an empty number part are dropped.
                    if (number.length() > 0) {
                        ContactItem contactItem = new ContactItem();
                        contactItem.setName(name);
                        contactItem.setNumber(number);
                        dataList.add(contactItem);
                    }
                    tempName = "";
                    name = "";
                    shouldAddNewItem = true;
                }

                continue;
            } else {
                tempName += item;
            }
        }

        return dataList;
    }
}
