/*
 * Static helpers for the recorder: resolving storage directories, formatting durations, copying
 * files and assets, reading contacts, running a command and stripping number separators. The three
 * directory resolvers first try a folder on mounted external storage and accept it only if
 * isDirWritable can create a probe file there, which also creates the folder. If that fails, the
 * data and recordings resolvers fall back to the app's internal files directory, while the export
 * resolver returns null. The contact queries and the asset copy absorb errors and return null, an
 * empty list or a partial result. copyFile instead passes IOException on to the caller.
 */
package com.calderel.crpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MhmUtils
{
    public static final String SORT_KEY = "sort_key";

    /** make file can be seen in USB(UMS). */
    @SuppressLint("NewApi")
    public static void makeFileVisibleInUsb(Context context, String sourcePath)
    {
        // Asks the media scanner to index the file so it shows up over USB media transfer. The
        // null MIME types and null callback let the scanner infer the type and report nothing
        // back. Below API 8 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] {
                sourcePath
            }, null, null);
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds with integer division and modulo, and
     * shows the hour field only when it is nonzero. For example, 3725 gives 1 h, 2 min and 5 s,
     * formatted as 01:02:05, while 125 gives 02:05. Hours are not capped at two digits, so 360000
     * gives 100:00:00.
     */
    public static String formatTime2String(final int totalSeconds)
    {
        String ret = "";
        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        if (hours > 0)
        {
            // hour
            ret = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else
        {
            ret = String.format("%02d:%02d", minutes, seconds);
        }

        return ret;
    }

    /**
     * Linear search that returns the first index whose element, after unboxing, equals num. It
     * returns -1 when num is absent or the list is empty.
     */
    public static int getPosInList(final List<Integer> list, final int num)
    {
        int ret = -1;

        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i) == num)
            {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Always returns a path ending in a slash: the app's folder on external storage when that
     * storage is mounted and writable, otherwise the internal files directory. The result can
     * differ between calls if storage is mounted or unmounted in between.
     */
    public static String getDataStorageDir(Context context)
    {
        String ret = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            ret = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + CommonDefine.CR_SD_DIR_NAME + "/";

            if (isDirWritable(ret))
            {
                return ret;
            }
        }

        ret = context.getFilesDir().getAbsolutePath() + "/";
        return ret;
    }

    /**
     * Has no internal fallback. Callers get null when external storage is unmounted or the export
     * folder cannot be written, so they must handle null.
     */
    public static String getExportDir(Context context)
    {
        String ret = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            ret = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + CommonDefine.CR_EXPORT_DIR_NAME + "/";

            if (isDirWritable(ret))
            {
                return ret;
            }
        }
        return null;
    }

    /**
     * Makes the same choice as getDataStorageDir, with the recordings subfolder appended on both
     * branches. Only the external folder gets created here, through isDirWritable; the internal
     * path is returned without being created.
     */
    public static String getRecordingsDir(Context context)
    {
        String ret = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            ret = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + CommonDefine.CR_SD_DIR_NAME + "/" + CommonDefine.CR_RECORDING_DIR_NAME + "/";

            if (isDirWritable(ret))
            {
                return ret;
            }
        }

        ret = context.getFilesDir().getAbsolutePath() + "/" + CommonDefine.CR_RECORDING_DIR_NAME + "/";
        return ret;
    }

    /**
     * Creates the directory if it is missing, ignoring the mkdirs result, then tests writability
     * by creating and deleting a probe file; whether that file could be created is the answer. A
     * probe file that is already present counts as writable without a new create, and any
     * Throwable, such as a SecurityException, yields false. dir must end with a separator, because
     * the probe name is appended to it directly.
     */
    public static boolean isDirWritable(final String dir)
    {
        try
        {
            File cacheDirFile = new File(dir);

            if (!cacheDirFile.exists())
            {
                cacheDirFile.mkdirs();
            }

            // create and delete a tmp file to see whether it can write
            String tmpFilePath = dir + "crTesting.tmp";
            File tmpFile = new File(tmpFilePath);

            boolean isCreateOk = true;

            if (!tmpFile.exists())
            {
                isCreateOk = tmpFile.createNewFile();
            }

            tmpFile.delete();
            return isCreateOk;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    /**
     * Creates the parent folders, then copies in 4096-byte blocks. Also closes the caller's stream
     * in. Errors during the copy are thrown to the caller, after the streams are closed.
     */
    public static void copyFile(Context context, InputStream in, File destPath) throws IOException
    {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        FileOutputStream fos = null;

        try
        {
            String completePath = destPath.getAbsolutePath();

            // Takes the text before the last slash of the absolute path as the parent folder.
            String dir = completePath.substring(0, completePath.lastIndexOf("/"));
            File fileDir = new File(dir);

            if (!fileDir.exists())
            {
                fileDir.mkdirs();
            }

            input = new BufferedInputStream(in);
            fos = new FileOutputStream(destPath);
            output = new BufferedOutputStream(fos);

            byte[] block = new byte[4096];

            for (;;)
            {
                int ra = input.read(block);
                if (ra == -1)
                    break;
                output.write(block, 0, ra);
            }
            // Because the streams are also closed here on success, the finally block later meets
            // streams that are already closed. Closing these stream types a second time does no
            // harm.
            output.flush();
            input.close();
            output.close();
            fos.close();

            if (in != null)
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // Rethrowing the caught Exception compiles under throws IOException, because only
            // IOException or unchecked exceptions can arise in the try block.
            throw e;
        }
        finally
        {
            if (input != null)
            {
                input.close();
            }
            if (output != null)
            {
                output.close();
            }
            if (fos != null)
            {
                fos.close();
            }
            if (in != null)
            {
                in.close();
            }
        }
    }

    public static void copyFile(Context context, String srcPath, String destPath)
            throws IOException
    {
        // The FileInputStream opened here is closed by the stream overload. A missing source
        // throws FileNotFoundException before any destination folder is created.
        copyFile(context, new FileInputStream(srcPath), new File(destPath));
    }

    /**
     * Uses the PhoneLookup filter URI, which matches the number against stored phone numbers, and
     * returns the display name of the first matching row. Returns null when nothing matches, when
     * the cursor is null, or when the query throws.
     */
    public static String getContactNameByNumber(final Context context, final String number)
    {
        String contactName = null;

        Cursor cursor = null;

        try
        {
            // define the columns I want the query to return
            final String[] PROJECTION = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
            };
            // Encoding stops characters such as '+' or '#' in the number from being read as URI
            // syntax.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            // query time
            cursor = context.getContentResolver().query(contactUri, PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                // A new cursor starts before the first row, so a single moveToNext lands on the
                // first match.
                cursor.moveToNext();
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        }
        catch (Exception e)
        {
            //
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return contactName;
    }

    // Get contact list
    public static List<ContactItem> getAllContacts(final Context context)
    {
        // Rows come from the phone data table, one per stored number, sorted by display name with
        // locale-aware collation. The first row seen for each exact number string is kept, and
        // later rows with the same string are skipped. Numbers are compared as stored, so
        // '555-0100' and '5550100' both appear. Any exception ends the scan and returns the items
        // gathered so far.
        final List<ContactItem> contacts = new ArrayList<ContactItem>();

        Cursor cursor = null;

        try
        {
            final String[] FILTER = {
                    ContactsContract.CommonDataKinds.Phone._ID, Phone.NUMBER,
                    Phone.DISPLAY_NAME, SORT_KEY
            };

            cursor = context.getContentResolver().query(Phone.CONTENT_URI, FILTER, null, null,
                    Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

            // numbers already added, to skip duplicates
            Map<String, String> map = new HashMap<String, String>();

            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {

                    final String number = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    final String name = cursor.getString(cursor
                            .getColumnIndex(Phone.DISPLAY_NAME));
                    final String sortKey = cursor.getString(cursor
                            .getColumnIndex(SORT_KEY));
                    final String id = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    if (!map.containsKey(number))
                    {
                        final ContactItem item = new ContactItem();
                        item.setNumber(number);

                        item.setName(name);
                        item.setSortKey(sortKey);
                        // Phone._ID is read as a string and parsed here; if parsing fails, the
                        // catch ends the scan.
                        item.setId(Long.valueOf(id));
                        contacts.add(item);

                        map.put(number, number);
                    }
                }
            }

            map.clear();
        }
        catch (Exception e)
        {
            //
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * Creates the parent folder, then streams the asset in 4096-byte blocks. An IOException stops
     * the copy silently and can leave a partial or empty file at outputPath; both streams are
     * closed in either case.
     */
    public static void copyFromAssets(final Context context, final String assetName,
            final String outputPath)
    {
        final String directory = outputPath.substring(0, outputPath.lastIndexOf("/"));
        File file = new File(directory);
        if (!file.exists())
        {
            file.mkdirs();
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try
        {
            inputStream = context.getResources().getAssets().open(assetName);
            outputStream = new FileOutputStream(outputPath);
            byte[] bytes = new byte[4096];
            int bytesRead;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((bytesRead = inputStream.read(bytes)) > 0)
            {
                outputStream.write(bytes, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            //
        }
        finally
        {
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }

                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }

    /**
     * Runtime.exec splits the command on whitespace and starts it without a shell, and waitFor
     * blocks until the process exits. Returns the exit code, or -1 if starting or waiting fails.
     */
    public static int runCommand(final String command)
    {
        Process process = null;

        try
        {
            process = Runtime.getRuntime().exec(command);
            final int returnCode = process.waitFor();

            return returnCode;
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            try
            {
                // If exec itself threw, process is still null, and the inner catch absorbs the
                // resulting NullPointerException.
                process.destroy();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Removes every space and hyphen and keeps all other characters; for example, '+1 555-0100'
     * becomes '+15550100'. Null or empty input returns an empty string, never null.
     */
    public static String stringTrimAll(String number)
    {
        String result = "";
        if (!TextUtils.isEmpty(number))
        {
            for (int i = 0; i < number.length(); i++)
            {
                char temp = number.charAt(i);
                if (temp == ' ' || temp == '-')
                {
                    continue;
                }
                else
                {
                    result = result + temp;
                }
            }
        }
        return result;
    }
}
