/*
 * Records microphone audio into an MPEG-4/AAC file and plays such a file back, holding at most one
 * recorder and one player. Every public method synchronizes on the instance, so timer-driven and
 * direct calls do not interleave. Starting either a recording or playback first stops the previous
 * one. A main-looper handler ends a recording after its maximum length, and playback stops itself
 * when it completes.
 */
package com.solralor.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.File;

/**
 * 录音与播放录音
 */
public class MediaRecorderUtil {
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    /**
     * The path of the last StartRecording call, kept after the recorder is released so that
     * CancelRecording can still delete the file; it is never cleared.
     */
    private String mFileName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 达到最大录音时长后自动结束
    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            StopRecording();
        }
    };

    /**
     * 开始录音
     *
     * @param rootPath        录音目录，不存在则创建
     * @param fileName        录音文件
     * @param maxRecordLength 最大录音时长(秒)
     */
    public synchronized void StartRecording(String rootPath, String fileName, int maxRecordLength) {
        // Releases any running recorder and drops its pending timer before a new one is made.
        StopRecording();
        // Only creates the directory; the output goes to fileName itself, which must therefore be
        // a full path.
        new File(rootPath).mkdirs();
        mFileName = fileName;
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, encoder and output file, then
            // prepare, then start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(fileName);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The multiplication is done in long; for example, 60 seconds gives a 60000 ms delay.
            mHandler.postDelayed(mStopTask, maxRecordLength * 1000L);
        } catch (Exception e) {
            LogUtil.e("StartRecording: " + e.toString());
            // Releasing and nulling on failure makes StopRecording skip it and GetCurAmplitude
            // return 0.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 结束录音
     */
    public synchronized void StopRecording() {
        // Removed first so that a timer from this recording cannot end a later one.
        mHandler.removeCallbacks(mStopTask);
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录音太短没有数据时stop会抛出异常
                LogUtil.e("StopRecording: " + e.toString());
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 取消录音，删除文件
     */
    public synchronized void CancelRecording() {
        StopRecording();
        // Deletes the file of the last StartRecording call, even when that recording failed to
        // start.
        if (mFileName != null) {
            new File(mFileName).delete();
        }
    }

    /**
     * 播放录音文件
     */
    public synchronized void PlayRecord(String rootPath, String fileName) {
        StopPlayRecord();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(fileName);
            // Completion releases the player through the same synchronized path as a manual stop.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    StopPlayRecord();
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e("PlayRecord: " + e.toString());
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 结束播放
     */
    public synchronized void StopPlayRecord() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 当前录音音量，未在录音时为0
     */
    public synchronized int GetCurAmplitude() {
        // getMaxAmplitude reports the peak since the previous call, so polling gives the level for
        // each interval.
        return mMediaRecorder != null ? mMediaRecorder.getMaxAmplitude() : 0;
    }
}
