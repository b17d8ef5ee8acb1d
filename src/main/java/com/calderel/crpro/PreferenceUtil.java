/*
 * Persists the app's settings as key/value pairs in one private SharedPreferences file, with a
 * setter and a getter for each key. Every call fetches the preferences by file name, and the
 * platform caches that object within the process. Each setter uses commit, which writes
 * synchronously, so the value is stored by the time the setter returns. Getters supply a default
 * for a key that was never written: true for the switch, recording prompt, auto speaker, rate
 * prompt and tip prompt; false for ad clicked; 0 for audio source, rate chance count and volume;
 * and an empty string for the ignore list.
 */
package com.calderel.crpro;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil
{
    /**
     * Renaming this file or changing any Field_ key string makes the getters fall back to their
     * defaults for data already saved under the old name.
     */
    public static final String Preference_File_Name = "basic_preference";
    // Record audio source.
    public static final String Field_Audio_Source = "Audio_Source";
    // Get whether the auto record is on or off.
    public static final String Field_Switch_State = "Switch_State";
    // Get whether recording will prompt notification prompt.
    public static final String Field_Prompt_Recording = "Prompt_Recording";
    // Get ignore list.
    public static final String Field_Ignore_List = "Ignore_List";
    // Get prompt rate chance count.
    public static final String Field_Prompt_Rate_Chance_Count = "Prompt_Rate_Chance_Count";
    // Get prompt rate or not.
    public static final String Field_Prompt_Rate = "Prompt_Rate";
    // Get prompt tip.
    public static final String Field_Prompt_Tip = "Prompt_Tip";
    // Get ad clicked or not.
    public static final String Field_Ad_Clicked = "Ad_Clicked";
    // Get recording volume.
    public static final String Field_Record_Volume = "Record_Volume";
    
	// Get whether the speaker is turned on automatically
    public static final String Field_Auto_Speaker = "Auto_Speaker";
    
    /**
     * The int is stored exactly as given; no range check is made here.
     */
    public static void setAudioSource(Context context, int audioSource)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putInt(Field_Audio_Source, audioSource).commit();
    }

    public static int getAudioSource(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getInt(Field_Audio_Source, 0);
    }

    /**
     * Before any write, getSwitchState reports true; after writing false here, it returns false.
     */
    public static void setSwitchState(Context context, boolean switchState)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putBoolean(Field_Switch_State, switchState).commit();
    }

    public static boolean getSwitchState(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getBoolean(Field_Switch_State, true);
    }

    public static void setPromptRecording(Context context, boolean state)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putBoolean(Field_Prompt_Recording, state).commit();
    }

    public static boolean getPromptRecording(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getBoolean(Field_Prompt_Recording, true);
    }

	public static void setAutoSpeaker(Context context, boolean isSpeakerOn) {
		SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
		        Context.MODE_PRIVATE);
		pre.edit().putBoolean(Field_Auto_Speaker, isSpeakerOn).commit();
	}

	public static boolean getAutoSpeaker(Context context) {
		SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
		        Context.MODE_PRIVATE);
		return pre.getBoolean(Field_Auto_Speaker, true);
	}
    
    /**
     * Replaces the whole stored list in one write. To add a single entry, a caller must read the
     * full string, change it and write it back, and if two such updates interleave, only the later
     * one is kept.
     */
    public static void setIgnoreList(Context context, String ignoreList)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putString(Field_Ignore_List, ignoreList).commit();
    }

    public static String getIgnoreList(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing has been stored.
        return pre.getString(Field_Ignore_List, "");
    }

    /**
     * The count is stored as given, so incrementing it takes a get followed by a set.
     */
    public static void setPromptRateChanceCount(Context context, int count)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putInt(Field_Prompt_Rate_Chance_Count, count).commit();
    }

    public static int getPromptRateChanceCount(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getInt(Field_Prompt_Rate_Chance_Count, 0);
    }

    public static void setPromptRate(Context context, boolean state)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putBoolean(Field_Prompt_Rate, state).commit();
    }

    public static boolean getPromptRate(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getBoolean(Field_Prompt_Rate, true);
    }

    public static void setPromptTip(Context context, boolean state)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putBoolean(Field_Prompt_Tip, state).commit();
    }

    public static boolean getPromptTip(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getBoolean(Field_Prompt_Tip, true);
    }

    /**
     * Defaults to false, unlike the other flags, so a fresh install reads as not clicked.
     */
    public static void setAdClicked(Context context, boolean adClicked)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putBoolean(Field_Ad_Clicked, adClicked).commit();
    }

    public static boolean getAdClicked(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getBoolean(Field_Ad_Clicked, false);
    }

    /**
     * Volume is stored as a plain int with a default of 0; its units and range are decided by the
     * callers.
     */
    public static void setRecordVolume(Context context, int volume)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        pre.edit().putInt(Field_Record_Volume, volume).commit();
    }

    public static int getRecordVolume(Context context)
    {
        SharedPreferences pre = context.getSharedPreferences(Preference_File_Name,
                Context.MODE_PRIVATE);
        return pre.getInt(Field_Record_Volume, 0);
    }
}
