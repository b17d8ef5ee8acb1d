/*
 * Declares static native methods that take PCM sample arrays and byte output buffers; the
 * four-argument init overload passes a fixed quality of 7 to the five-argument native init.
 */
package com.calderel.crpro.lame;

public class SimpleLame{
	/** JNI wrappers */
    static public void init(int inSamplerate, int outChannel,
					    	int outSamplerate, int outBitrate){
    	init(inSamplerate, outChannel, outSamplerate, outBitrate, 7);
    }
    static public native void init(int inSamplerate, int outChannel,
    							   int outSamplerate, int outBitrate, int quality);
    static public native int encode(short[] buffer_l, short[] buffer_r,
                                    int samples, byte[] mp3buf);
    static public native int flush(byte[] mp3buf);
    static public native void close();
    
	static public native void trick(short[] data, int length, int volume);
}
