/*
 * Records microphone audio on a background thread and encodes it to an MP3 file through the native
 * SimpleLame wrapper. Progress and errors go to an optional Handler as the MSG_ constants. The
 * constructor tries parameter combinations until an AudioRecord initializes. start then spawns a
 * thread that reads PCM blocks, encodes them and appends the bytes to the file while mIsRecording
 * stays true. stop clears that flag and blocks on mLockObject until the thread's last block
 * signals, so the file is closed when stop returns. After release, start returns false.
 */
package com.calderel.crpro;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.calderel.crpro.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecMicToMp3 {

    // 各种消息type
    public static final int MSG_REC_STARTED = 0; // 开始录制
    /**
     * Each value is sent with sendEmptyMessage only if a Handler was set through setHandle; an
     * error message during recording is followed by MSG_REC_STOPPED once the loop ends.
     */
    public static final int MSG_REC_STOPPED = 1; // 停止录制
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2; // 初始化时，获取buffer失败
    public static final int MSG_ERROR_CREATE_FILE = 3; // 创建文件时错误
    public static final int MSG_ERROR_REC_START = 4; // 录音开始时错误
    public static final int MSG_ERROR_AUDIO_RECORD = 5; // 录音时，AudioRecord内部出错
    public static final int MSG_ERROR_AUDIO_ENCODE = 6; // 录音时，编码出错
    public static final int MSG_ERROR_WRITE_FILE = 7; // 录音时，写文件出错
    public static final int MSG_ERROR_CLOSE_FILE = 8; // 录音结束，关闭文件错误

    static {
        // Runs once when the class is initialized, so the native encoder is bound before any
        // SimpleLame call; if the library cannot be loaded, class initialization fails and no
        // instance can be made.
        System.loadLibrary("mp3lame");
    }

    // 同步用变量
    private Object mLockObject = new Object();

    // 设置
    private int mBufferSize; // 缓冲区大小
    private Context mContext = null;
    private String mFilePath = null; // 录音写入的文件名
    private int mSampleRate = 44100; // 采样率
    private int mAudioFormat; // 采样精度
    private int mChannelConfig; // 声道
    private int mRecordVolume; // 录音音量

    // 录音状态
    private volatile boolean mIsRecording = false;
    /**
     * Set only by stop while it waits; the recording thread clears it and notifies under
     * mLockObject, which lets stop return.
     */
    private volatile boolean mIsStopping = false; // 正在停止，以使线程结束
    /**
     * Both times stay 0 until the recording thread sets them, and start resets them to 0 for every
     * new recording.
     */
    private volatile long mStartTime = 0;
    private volatile long mStopTime = 0;

    // 声音录制
    private AudioRecord mAudioRecord = null;

    /**
     * True only after createAudioRecord succeeds; start refuses to run while it is false.
     */
    private boolean mIsInitialized = false;

    // 通知界面
    private Handler mHandler = null;

    /**
     * All device probing happens here, so the instance is usable only if some combination in
     * initialize produced an initialized AudioRecord.
     */
    public RecMicToMp3(Context context, boolean isBestQuality) {
        mContext = context;
        initialize(isBestQuality);
    }

    /**
     * stop comes first because it waits for the recording thread, which still uses mAudioRecord in
     * its finally blocks.
     */
    public void release() {
        stop();
        if (null != mAudioRecord) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        mIsInitialized = false;
    }

    /**
     * 依次尝试采样率、位宽、声道和音频源的组合，直到能创建可用的AudioRecord。
     */
    private void initialize(boolean isBestQuality) {

        // 组合音调
        final int[] sampleRates = new int[]{
                44100, 22050, 32000, 11025, 16000, 8000, 47250, 48000
        };
        // Order of preference: sample rate first, then 16-bit before 8-bit, then mono before
        // stereo, so 44100 Hz, 16-bit, mono is the first combination tried. The first success
        // leaves all three loops; if none succeeds, the fields stay unset and mIsInitialized stays
        // false.
        outerloop:
        for (int rate : sampleRates) { // 采样频率
            for (short audioFormat : new short[]{
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioFormat.ENCODING_PCM_8BIT
            }) { // 音频位宽
                for (short channelConfig : new short[]{
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.CHANNEL_IN_STEREO
                }) { // 声道
                    // For every combination, the plain MIC source is tried first only in
                    // best-quality mode, then the source saved in preferences, then the fallback
                    // list.
                    if (isBestQuality) {
                        // 首选最佳音频参数
                        if (createAudioRecord(
                                MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat)) {
                            break outerloop;
                        }
                    }
                    // 这两个是用户配置的默认音频源
                    if (PreferenceUtil.getAudioSource(mContext) != CommonDefine.AUDIO_SOURCE_NONE
                            && createAudioRecord(
                            CommonDefine.convertSetting2AudioSource(
                                    PreferenceUtil
                                            .getAudioSource(mContext)),
                            rate, channelConfig, audioFormat)) {
                        break outerloop;
                    }
                    // The fallback list depends on the API level and on the manufacturer string;
                    // for newer devices whose manufacturer starts with one of the listed prefixes,
                    // VOICE_CALL is tried before MIC.
                    int[] audioSources = null;
                    String mobileName = android.os.Build.MANUFACTURER
                            .toLowerCase();
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        // 默认录音配置
                        audioSources = new int[]{
                                MediaRecorder.AudioSource.MIC,
                                MediaRecorder.AudioSource.VOICE_CALL,
                                MediaRecorder.AudioSource.MIC,
                        };
                    } else {
                        if (mobileName.startsWith("sony")
                                || mobileName.startsWith("xiaomi")
                                || mobileName.startsWith("huawei")
                                || mobileName.startsWith("samsung")
                                || mobileName.startsWith("lenovo")) {
                            audioSources = new int[]{
                                    MediaRecorder.AudioSource.VOICE_CALL,
                                    MediaRecorder.AudioSource.MIC,
                                    MediaRecorder.AudioSource.MIC,
                            };
                        } else {
                            // 默认录音配置
                            audioSources = new int[]{
                                    MediaRecorder.AudioSource.MIC,
                                    MediaRecorder.AudioSource.VOICE_CALL,
                                    MediaRecorder.AudioSource.MIC,
                            };
                        }
                    }
                    for (int source : audioSources) {
                        if (createAudioRecord(source, rate, channelConfig,
                                audioFormat)) {
                            // 如果一种格式ok,则获得最佳格式
                            break outerloop;
                        }
                    }

                }
            }
        }
    }

    private boolean createAudioRecord(int audioSource, int rate,
                                      int channelConfig, int audioFormat) {
        try {
            // A result of zero or below means the platform rejects this combination, so no
            // AudioRecord is created for it.
            int bsize = AudioRecord.getMinBufferSize(rate, channelConfig,
                    audioFormat);
            if (bsize > 0) {
                mBufferSize = bsize;
                mAudioRecord = new AudioRecord(audioSource, rate, channelConfig,
                        audioFormat, bsize);
                // The constructor can succeed yet leave the record uninitialized, so the state is
                // checked and a failed record is released before the next attempt.
                if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // 如果可以创建audioRecord,并且可以初始化这个audioRecord，那么我们就用这个参数
                    mSampleRate = rate;
                    mAudioFormat = audioFormat;
                    mChannelConfig = channelConfig;
                    mIsInitialized = true;
                    return true;
                } else {
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean start(String fileName, int volume) {
        // A second start while a recording runs is refused rather than starting a second thread on
        // the same AudioRecord.
        if (mIsRecording) {
            // 正在录音
            return false;
        }
        if (!mIsInitialized) {
            return false;
        }
        mFilePath = fileName;
        mRecordVolume = volume; // 录音配置
        mStartTime = 0;
        mStopTime = 0;
        Thread recordThread = new Thread() {
            @Override
            public void run() {
                FileOutputStream output = null;
                try {
                    // The buffer holds mBufferSize samples, and each read asks for at most that
                    // many.
                    short[] buffer = new short[mBufferSize];
                    // Sized from the sample count: with 3584 samples, 7200 + 3584 × 2.0 × 1.25 =
                    // 16160 bytes.
                    byte[] mp3Buffer = new byte[(int) (7200 + (buffer.length * 2.0 * 1.25))];

                    try {
                        output = new FileOutputStream(new File(mFilePath));
                    } catch (FileNotFoundException e) {
                        if (null != mHandler) {
                            mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
                        }
                        // don't go on
                        return;
                    }
                    // The record's actual rate replaces the probed value so the encoder is set up
                    // with the rate the samples really use.
                    int sampleRate = mAudioRecord.getSampleRate();
                    if (sampleRate > 0 && sampleRate != mSampleRate) {
                        // 将修改采样率同步的修改到配置中去
                        mSampleRate = sampleRate;
                    }
                    // Only for one manufacturer prefix is the encoder told the record's real
                    // channel count; every other device is set up as one channel.
                    if (android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.toLowerCase().startsWith("sony")) {
                        SimpleLame.init(mSampleRate,
                                mAudioRecord.getChannelCount(), mSampleRate, 32);
                    } else {
                        SimpleLame.init(mSampleRate, 1, mSampleRate,
                                32);
                    }
                    // The nested finally blocks run in order: stop the AudioRecord and store
                    // mStopTime, then close the encoder, then close the file and release a waiting
                    // stop.
                    try {
                        try {
                            mAudioRecord.startRecording();
                        } catch (IllegalStateException ise) {
                            if (null != mHandler) {
                                mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
                            }
                            // Returning here skips MSG_REC_STARTED and MSG_REC_STOPPED, and
                            // mStopTime stays 0; the encoder and file are still closed by the
                            // finally blocks.
                            return;
                        }
                        try {
                            if (null != mHandler) {
                                mHandler.sendEmptyMessage(MSG_REC_STARTED);
                            }
                            mStartTime = System.currentTimeMillis();
                            // ///////////////////////////录音中///////////////////////////////
                            while (mIsRecording) {
                                // A negative result is an AudioRecord error code and ends the
                                // loop; zero samples are skipped and the read is tried again.
                                int audioReadSize = mAudioRecord.read(buffer, 0, mBufferSize);
                                if (audioReadSize < 0) {
                                    if (null != mHandler) {
                                        mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
                                    }
                                    break;
                                } else if (audioReadSize == 0) {
                                    continue;
                                }
                                SimpleLame.trick(buffer, audioReadSize, mRecordVolume);
                                // The same buffer is passed as both input arguments. A negative
                                // result ends the loop with an error, zero means no MP3 bytes are
                                // ready yet, and a positive value is the number of bytes in
                                // mp3Buffer to write.
                                int encResult = SimpleLame.encode(buffer, buffer,
                                        audioReadSize, mp3Buffer);
                                if (encResult < 0) {
                                    if (null != mHandler) {
                                        mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
                                    }
                                    break;
                                } else if (encResult == 0) {
                                    continue;
                                }
                                try {
                                    output.write(mp3Buffer, 0, encResult);
                                } catch (IOException e) {
                                    if (null != mHandler) {
                                        mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                                    }
                                    break;
                                }
                            }
                            // Runs after every loop exit, including error breaks, and writes any
                            // bytes the encoder still holds; a negative result is reported and
                            // nothing more is written.
                            int encResult = SimpleLame.flush(mp3Buffer);
                            if (encResult < 0) {
                                if (null != mHandler) {
                                    mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
                                }
                            }
                            if (encResult > 0) {
                                try {
                                    output.write(mp3Buffer, 0, encResult);
                                } catch (IOException e) {
                                    if (null != mHandler) {
                                        mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                                    }
                                }
                            }
                            // ///////////////////////////录音中结束///////////////////////////////
                        } finally {
                            mAudioRecord.stop();
                            mStopTime = System.currentTimeMillis();
                        }
                    } finally {
                        SimpleLame.close();
                    }
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(MSG_REC_STOPPED);
                    }
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                        }
                    }
                    // 避免出错情况下卡死停止录音开始录音卡死问题
                    synchronized (mLockObject) {
                        mIsRecording = false;
                        // mIsStopping is cleared before notify, so stop's while loop ends even if
                        // its wait wakes for another reason.
                        if (mIsStopping) {
                            mIsStopping = false;
                            mLockObject.notify();
                        }
                    }
                }
            }
        };

        try {
            // 先置录音状态，避免线程提前结束后状态被覆盖
            mIsRecording = true;
            recordThread.start();
        } catch (Exception e) {
            // If the thread could not be started, the flag is reset so a later start is not
            // refused.
            mIsRecording = false;
            return false;
        }
        return true;
    }

    public void stop() {
        synchronized (mLockObject) {
            // Covers both a recording that has already ended on its own and a repeated call to
            // stop.
            if (!mIsRecording) {
                return;
            }
            try {
                //让录音线程退出循环
                mIsRecording = false;
                mIsStopping = true;
                //等待线程退出
                while (mIsStopping) {
                    // wait releases mLockObject, which lets the recording thread enter its
                    // synchronized block; an interrupt or other exception ends the wait, and stop
                    // returns without waiting further.
                    mLockObject.wait();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns false as soon as stop is called, before the recording thread has finished closing the
     * file.
     */
    public boolean isRecording() {
        return mIsRecording;
    }

    // 通知界面
    public void setHandle(Handler handler) {
        // Must be set before start to receive MSG_REC_STARTED; messages are sent from the
        // recording thread.
        mHandler = handler;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Set after the AudioRecord stops, including after read, encode or write errors, but not when
     * startRecording failed.
     */
    public long getStopTime() {
        return mStopTime;
    }

}
