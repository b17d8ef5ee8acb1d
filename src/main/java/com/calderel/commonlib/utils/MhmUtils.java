/*
 * Static helpers for files, formatting and system queries, with no state shared between calls.
 * getDataStorageDir returns a folder ending in "/", which fits generateFileNameByTime, since that
 * method appends the prefix straight onto the folder. The two copyFile overloads chain: the path
 * version opens a FileInputStream and hands it to the stream version, which creates the
 * destination folder, copies in 4 KB chunks and closes the streams. The format helpers turn
 * numbers into short display strings, and runCommand runs a process and waits for its exit code.
 */
package com.calderel.commonlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract.PhoneLookup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MhmUtils {

    /**
     * Make file visible in usb when android device is connected to computer.
     * 
     * @param context context
     * @param path the path of file
     */
    @SuppressLint("NewApi")
    public static void makeFileVisibleInUsb(Context context, String path) {
        // MediaScannerConnection.scanFile exists from API 8 (FROYO), so older devices skip the
        // scan; no callback is passed, so the caller is never told when scanning ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            MediaScannerConnection
                    .scanFile(context.getApplicationContext(), new String[] {
                        path
                    }, null, null);
        }
    }

    /**
     * Build an unused file path in the folder from the prefix, the current
     * time (yyyy-MM-dd_HH-mm-ss) and the extension, appending "_n" if needed.
     * 
     * @return file path
     */
    public static String generateFileNameByTime(String folder, String prefix, String extension) {
        // The folder must end with a path separator, because the name is built by plain string
        // concatenation of folder and prefix.
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }

        int index = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // The time is taken once, so every retry keeps the same timestamp and only the suffix
        // changes.
        Date curDate = new Date();
        String filePathName = "";
        String indexStr = "";
        // If "rec_<time>.mp3" exists, the loop tries "rec_<time>_1.mp3", then "rec_<time>_2.mp3",
        // and so on, returning the first path that does not exist yet.
        while (true) {
            filePathName = folder + prefix + sdf.format(curDate) + indexStr
                    + extension;
            if ((new File(filePathName)).exists()) {
                index++;
                indexStr = "_" + index;
            } else {
                break;
            }
        }

        return filePathName;
    }

    public static String formatDateLocalized(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static String formatFloat2String(double val) {
        // 去掉000，不然长数转为科学计数法.
        String number = String.format(Locale.US, "%.6f", val);
        // Scans back from the last character: each trailing '0' shortens the end, a '.' also
        // shortens it and stops, and any other character stops. For example, 1.5 gives "1.500000"
        // and then "1.5", while 2.0 gives "2.000000" and then "2".
        int startIndex = number.length() - 1;
        int endIndex = number.length() - 1;
        for (int i = startIndex; i >= 0; --i) {
            char c = number.charAt(i);
            if (c == '0') {
                --endIndex;
                continue;
            } else if (c == '.') {
                --endIndex;
            }
            break;
        }
        number = number.substring(0, endIndex + 1);
        return number;
    }

    public static String formatTime2String(int seconds) {
        // For example, 3725 seconds gives hour 1, minute 62 % 60 = 2 and second 5, so "01:02:05";
        // 125 seconds has no hour and gives "02:05".
        int second = seconds % 60;
        int minute = seconds / 60 % 60;

        int hour = (seconds / 3600);

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    public static String formatSize2String(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // The integer part of log base 1024 picks the unit: for 1536 it is 1.06, truncated to 1,
        // so the unit is 'K' and the value is 1536 / 1024, printed as "1.5K"; the decimal
        // separator follows the default locale.
        int digitGroups = (int) (Math.log(size) / Math.log(1024));
        String unit = "" + "KMGTPE".charAt(digitGroups - 1);
        return String.format("%.1f%s", size / Math.pow(1024, digitGroups), unit);
    }

    /**
     * Get the position of a value (integer) in a list.
     * 
     * @return the position in the list
     */
    public static int getPosInList(List<Integer> list, int val) {
        // Returns the first matching index, or -1 when there is no match; each element is unboxed,
        // so a null element throws NullPointerException.
        for (int i = 0; i < list.size(); ++i) {
            int li = list.get(i);
            if (li == val) {
                return i;
            }
        }
        return -1;
    }

    public static String getDataStorageDir(Context context) {
        // Uses external storage only while it is mounted and falls back to the app's private files
        // dir; both results end with "/".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        } else {
            return context.getFilesDir().getAbsolutePath() + "/";
        }
    }

    /**
     * Closes source in every case. Copy errors are thrown to the caller, after the streams are
     * closed.
     */
    public static void copyFile(Context context, InputStream source, File destination)
            throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;

        String absoluteDestinationPath = destination.getAbsolutePath();
        // An absolute path always contains "/", so the lastIndexOf result is never -1 here.
        String destinationFolderPath = absoluteDestinationPath.substring(0,
                absoluteDestinationPath.lastIndexOf("/"));
        File destinationFolder = new File(destinationFolderPath);
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs();
        }
        try {
            bufferedInputStream = new BufferedInputStream(source);
            fileOutputStream = new FileOutputStream(destination);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            final byte[] b = new byte[4 * 1024];
            int n;
            // read returns -1 only at end of stream; each pass writes only the n bytes actually
            // read, so a short final chunk is copied exactly.
            while ((n = bufferedInputStream.read(b)) != -1) {
                bufferedOutputStream.write(b, 0, n);
            }
            bufferedOutputStream.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (source != null) {
                source.close();
            }
        }
    }

    public static void copyFile(Context context, String source, String destination)
            throws IOException {
        // The FileInputStream is opened before the delegate call, so a missing source throws
        // FileNotFoundException before any destination folder is created.
        InputStream inputStream = new FileInputStream(source);
        File destinationFile = new File(destination);
        copyFile(context, inputStream, destinationFile);
    }

    public static String getContactNameByNumber(Context context, String phoneNumber) {
        String userName = null;
        // The number is URI-encoded and appended to the PhoneLookup filter URI, so the contacts
        // provider does the number matching.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {
                        PhoneLookup._ID, PhoneLookup.DISPLAY_NAME
                },
                null, null, null);
        try {
            // Returns null when the query gives no cursor or no rows; when there are several
            // matches, only the first row's display name is used.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                userName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userName;
    }

    public static void copyFromAssets(Context ctx, String sourcePath, String targetPath) {
        int byteCount;
        byte[] buf = new byte[4096];
        InputStream input = null;
        FileOutputStream output = null;

        String absoluteDestPath = targetPath;
        // targetPath must contain "/", otherwise lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException before any copying.
        String destFolderPath = absoluteDestPath.substring(0,
                absoluteDestPath.lastIndexOf("/"));
        File destFolder = new File(destFolderPath);
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        try {
            input = ctx.getResources().getAssets().open(sourcePath);
            output = new FileOutputStream(targetPath);
            // Any IOException from opening the asset or writing the file is caught and ignored, so
            // the method returns normally either way, and the caller must check the target file
            // itself.
            while ((byteCount = input.read(buf)) > 0) {
                output.write(buf, 0, byteCount);
            }
        } catch (IOException ioe) {
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static int runCommand(String cmd) {
        int ret = -1;
        Process process = null;
        try {
            // Runtime.exec(String) splits the command on whitespace and runs no shell, so pipes,
            // redirects and quoted arguments are passed through as literal tokens.
            process = Runtime.getRuntime().exec(cmd);
            // Returns the process exit code, or -1 if exec or waitFor throws; the finally block
            // destroys the process even after a normal return.
            ret = process.waitFor();
            return ret;
        } catch (Exception e) {
        } finally {
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {

            }
        }
        return ret;
    }
}
