/*
 * Plays audio and video files and records microphone audio, all under the external storage root.
 * One MediaPlayer and one MediaRecorder are kept in fields and shared by every method, so a new
 * playback either replaces or resumes the previous one. playIndex holds the position saved by
 * pauseAudio, and -1 means nothing is paused. Playback methods build the file as root, optional
 * subfolder and name, show a toast and fail when it is missing, then prepare synchronously and
 * start. stopAudio and completeRecorder release their object, so the next call builds a fresh one.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * 多媒体操作类
 */
public class AudioAPI {
    /**
     * Shared by both playAudio overloads, playVideo, pauseAudio and stopAudio; null when nothing
     * is loaded.
     */
    private MediaPlayer mPlayer;
    /**
     * Created by startRecorder and set back to null by completeRecorder or by a failed setup.
     */
    private MediaRecorder mRecorder;
    /**
     * Playback position in milliseconds saved by pauseAudio; -1 means there is no paused playback
     * to resume.
     */
    private int playIndex = -1;

    /***
     * 播放音频文件
     *
     * @param context：上下文
     * @param path：文件路径
     * @param name：文件名称
     * @param onCompletionListener：播放完成回调
     *
     * @return
     */
    public boolean playAudio(Context context, String path, String name, MediaPlayer.OnCompletionListener onCompletionListener) {
        // With root "/storage/emulated/0", path "music" and name "a.mp3", the file is
        // /storage/emulated/0/music/a.mp3; an empty path drops the subfolder.
        String filePath = "";
        if (!TextUtils.isEmpty(path)) {
            filePath = getDirectory(context) + "/" + path;
        } else {
            filePath = getDirectory(context);
        }
        File f = new File(filePath, "/" + name);
        if (!f.exists()) {
            ShareData.showToast(context, "音频文件不存在！");
            return false;
        }
        // This overload discards any existing player, even a paused one, and clears playIndex, so
        // it always starts the given file from the beginning.
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            playIndex = -1;
        }
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(f.getAbsolutePath());
                mPlayer.setLooping(false);
                // prepare() blocks until the file is ready; the completion listener is attached
                // before start(), so even a very short clip reports its end.
                mPlayer.prepare();
                mPlayer.setOnCompletionListener(onCompletionListener);
                mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Releasing and clearing the half-built player lets the next call start fresh.
                mPlayer.release();
                mPlayer = null;
                return false;
            }
        }
        return true;
    }

    /***
     * 直接播放背景音乐
     *
     * @param context：上下文
     * @param holder
     * @param path：文件路径
     * @param name：文件名称
     * @return
     */
    public boolean playAudio(Context context, SurfaceHolder holder, String path, String name) {
        String filePath = "";
        if (!TextUtils.isEmpty(path)) {
            filePath = getDirectory(context) + "/" + path;
        } else {
            filePath = getDirectory(context);
        }
        File f = new File(filePath, "/" + name);
        if (!f.exists()) {
            ShareData.showToast(context, "音频文件不存在！");
            return false;
        }
        // A player that pauseAudio left paused is resumed from there, and path and name are
        // ignored; any other player is released and the given file is loaded.
        if (mPlayer != null && playIndex == -1) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(f.getAbsolutePath());
                mPlayer.setLooping(false);
                // The screen stays on during playback, and any video frames are drawn on the
                // holder's surface.
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setDisplay(holder);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mPlayer.release();
                mPlayer = null;
                return false;
            }
        } else {
            // Resumes at the saved position, then clears it so the next call loads a file again;
            // for example, paused at 12000 ms, playback resumes at 12000 ms and playIndex becomes
            // -1.
            mPlayer.seekTo(playIndex);
            mPlayer.start();
            playIndex = -1;
        }
        return true;
    }

    /**
     * 播放暂停 包括音频视频暂停一样通用
     *
     * @return
     */
    public boolean pauseAudio(Context context) {
        // With no player there is nothing to pause, so a toast is shown and playIndex is left
        // unchanged.
        if (mPlayer == null) {
            ShareData.showToast(context, "没有播放音频，不能暂停！");
            return false;
        }
        mPlayer.pause();
        // Saving the position here is what makes the holder overload and playVideo resume instead
        // of reloading.
        playIndex = mPlayer.getCurrentPosition();
        return true;
    }

    /**
     * 播放停止 包括音频视频停止一样通用
     */
    public boolean stopAudio(Context context) {
        if (mPlayer == null) {
            ShareData.showToast(context, "没有播放音频，不能停止！");
            return false;
        }
        // Stop, release and clearing both fields leave no paused state behind, so any later play
        // call builds a new player.
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        playIndex = -1;
        return true;
    }

    /***
     * 开始录音
     *
     * @param context：上下文
     * @param recorderPath：录音文件保存路径
     * @param recorderName：录音文件保存名称
     *
     * @return
     */
    @SuppressLint("NewApi")
    public boolean startRecorder(Context context, String recorderPath, String recorderName) {

        // MediaRecorder needs the source, then the output format, then the encoder, all before
        // setOutputFile and prepare; they are set only when a new recorder is built.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        try {
            String filePath = "";
            if (!TextUtils.isEmpty(recorderPath)) {
                filePath = getDirectory(context) + "/" + recorderPath;
            } else {
                filePath = getDirectory(context);
            }
            Log.i("FFF", "录制的目录和文件名：" + recorderName + "|" + filePath);
            // The ".mp3" suffix is only part of the name; the content is the 3GPP container with
            // AMR-NB audio set above.
            File f = new File(filePath, recorderName + ".mp3");
            if (!f.exists()) {
                // Missing folders and an empty file are created before the recorder opens the
                // path.
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            mRecorder.setOutputFile(f.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The error listener is attached after start and only shows a toast; the recorder is
            // not released there.
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    ShareData.showToast(context, "录制失败！");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the recorder is released and cleared, so the next startRecorder
            // configures a new one.
            mRecorder.release();
            mRecorder = null;
            ShareData.showToast(context, "录制失败！");
            return false;
        }
        return true;
    }

    /**
     * 完成录音
     */
    public boolean completeRecorder(Context context) {
        if (mRecorder == null) {
            ShareData.showToast(context, "尚未录制！");
            return false;
        }
        // stop() finishes the output file, and clearing the field lets startRecorder build a new
        // recorder.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        return true;
    }

    /**
     * Returns the external storage root when it is mounted; otherwise it shows a toast and returns
     * an empty string, so paths are built from the subfolder and name alone.
     */
    private String getDirectory(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            ShareData.showToast(context, "设备没有内存卡！");
            return "";
        }
    }


    /***
     * 播放视频
     *
     * @param context：上下文
     * @param holder
     * @param path
     * @param name
     * @param onCompletionListener
     *
     * @return
     */
    public MediaPlayer playVideo(Context context, SurfaceHolder holder, String path, String name, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Returns the shared player so the caller can control it, or null when the file is missing
        // or fails to load.
        String filePath = "";
        if (!TextUtils.isEmpty(path)) {
            filePath = getDirectory(context) + "/" + path;
        } else {
            filePath = getDirectory(context);
        }
        Log.i("FFF", "播放视频的目录和文件名：" + filePath + "|" + name);
        File f = new File(filePath, "/" + name);
        if (!f.exists()) {
            ShareData.showToast(context, "音频文件不存在！");
            return null;
        }
        // As in playAudio(holder), only a paused player is resumed, and then the new file and
        // listener are ignored.
        if (mPlayer != null && playIndex == -1) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(f.getAbsolutePath());
                mPlayer.setLooping(false);
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setDisplay(holder);
                mPlayer.prepare();
                mPlayer.start();
                // Here the completion listener is attached after start(), unlike the listener
                // overload of playAudio.
                mPlayer.setOnCompletionListener(onCompletionListener);
            } catch (IOException e) {
                // A file that fails to load leaves no player behind, and null is returned.
                e.printStackTrace();
                mPlayer.release();
                mPlayer = null;
            }
        } else {
            mPlayer.seekTo(playIndex);
            mPlayer.start();
            playIndex = -1;
        }
        return mPlayer;
    }
}
