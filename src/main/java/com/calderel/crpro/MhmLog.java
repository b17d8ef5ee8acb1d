/*
 * Static logging entry points that take an optional tag and a message, with a default tag and an
 * enable flag kept as constants.
 */
package com.calderel.crpro;

/**
 * Log util.
 * 
 */
public class MhmLog
{
    private static final String DEFAULT_TAG = "My_CallRecorder";

    private static final boolean IS_LOG_OPENED = false;

    public static void log(final String TAG, final String contents)
    {
    }

    public static void log(final String contents)
    {
    }
}
