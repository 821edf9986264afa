/*
 * Wraps a native recorder as one shared instance: getInstance builds it once, and its constructor
 * passes frame size, format, fps and sample rate to native initialisation. startRecording creates
 * a storage folder and a timestamped mp4 path, marks the state RECORDING and asks native start to
 * write there, telling the UpdateListener when start returns nonzero. Frames go in through
 * processVideoData, and stopRecording or finishRecording mark the state STOPED before calling
 * native code. destoryInstance drops the shared instance, so the next getInstance initialises
 * again.
 */
package net.fenrezo.shisheng.video.lib;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.Date;

public final class MediaRecorder {
    public static final String VIDEO_PARENT_FILE_NAME = "mt_video";
    //视频文件后缀
    public static String FILE_TYPE = "mp4";
    /**
     * Resolved once, at class load, under the external storage root.
     */
    public static File MT_VIDEO_FILE = new File(Environment.getExternalStorageDirectory(), VIDEO_PARENT_FILE_NAME);
    private static final String TAG = MediaRecorder.class.getSimpleName();
    private static MediaRecorder instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoRecordState mRecordState = null;
    private MediaRecorderParameter mRecorderParameter = null;
    private UpdateListener mUpdateListener = null;
    private File mp4File;
    private File captureVideoSaveParentFile;//视频保存文件夹
    private int mSampleRate;

    MediaRecorder(int rate, MediaRecorderParameter localRecorderParameter, UpdateListener updateListener) {
        mRecorderParameter = localRecorderParameter;
        mUpdateListener = updateListener;
        mSampleRate = rate;
        initMediaRecorder();
    }

    public static void destoryInstance() {
        if (instance != null) {
            // Clearing the folder means a still-held reference to this object picks a fresh
            // timestamped folder on its next recording.
            instance.captureVideoSaveParentFile = null;
        }
        instance = null;
    }

    public static final MediaRecorder getInitedMediaRecorder() {
        return instance;
    }

    /**
     * The arguments only matter on the first call: while an instance exists, a later rate,
     * parameter set and listener are ignored, though a null parameter still throws.
     */
    public static final MediaRecorder getInstance(int rate, MediaRecorderParameter recorderParameter, UpdateListener updateListener) {
        if (recorderParameter == null) {
            throw new NullPointerException("Media recorder parameter can't null");
        }

        if (instance == null) {
            instance = new MediaRecorder(rate, recorderParameter, updateListener);

        }
        return instance;
    }

    public void finishRecording() {
        mRecordState = VideoRecordState.STOPED;
        int result = finish();
        Log.d("fsl", "finish fsl=" + result);
    }

    public final MediaRecorderParameter getMediaRecordParameter() {
        return mRecorderParameter;
    }

    public final File getMp4File() {
        return mp4File;
    }

    public File getSaveVideosDir() {
        return captureVideoSaveParentFile;
    }

    public VideoRecordState getVideoRecordState() {
        return mRecordState;
    }

    public final File getVideoSavePath() {
        return captureVideoSaveParentFile;
    }

    // 初始化视频和音频编码器
    public void initMediaRecorder() {
        Log.e(TAG, "initMediaRecorder");
        initMediaRecorder(this.mRecorderParameter.FrameWidth, this.mRecorderParameter.FrameHeight, this.mRecorderParameter.FrameFormat,
                this.mRecorderParameter.device_fps, 1, this.mSampleRate);
    }

    private native int initMediaRecorder(int picWidth, int picHeight, int picFormat, int fps, int audioCodec, int inSampleRate);

    private native void setSaveVideosPath(String path);

    /**
     * These synchronized natives lock this instance, so finish, start, stop and processVideoData
     * never run at the same time on it.
     */
    private synchronized native int finish();

    private synchronized native long start(String path);

    private synchronized native void stop();

    public synchronized native boolean processVideoData(byte[] data, long timeStamp, short[] data2, int isEnd);

    public native int setCropRegion(int x, int y, int width, int height, int angle, boolean flip_up_down);

    /**
     * 开始视频录制，保存到文件
     */
    public boolean startRecording() {

        if (getVideoRecordState() == VideoRecordState.RECORDING) {
            return false;
        }

        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "SD Card is not mounted...");
        } else {
            if (!MT_VIDEO_FILE.exists()) {
                MT_VIDEO_FILE.mkdirs();
            }

            long time = new Date().getTime();
            // The folder is chosen on the first recording and then reused, so recordings at times
            // 1000 and 5000 give mt_video/1000/1000.mp4 and mt_video/1000/5000.mp4.
            if (null == captureVideoSaveParentFile)
                captureVideoSaveParentFile = new File(MT_VIDEO_FILE, String.valueOf(time));
            if (!captureVideoSaveParentFile.exists()) {// 如果不存在视频文件夹则创建
                captureVideoSaveParentFile.mkdirs();
            }
            String fileName = time + "." + MediaRecorder.FILE_TYPE;
            mp4File = new File(captureVideoSaveParentFile, fileName);

            // The state is RECORDING before native start, and is restored when start returns 0.
            VideoRecordState previousState = mRecordState;
            mRecordState = VideoRecordState.RECORDING;

            // A nonzero result counts as started: the listener gets the file and then the restart
            // callback. A zero result puts back the earlier state.
            if (start(mp4File.getPath()) != 0) {
                mUpdateListener.updateRecorderFile(mp4File);
                mUpdateListener.updateRestartValue();
            } else {
                mRecordState = previousState;
            }
        }
        return false;

    }

    // 停止视频录制
    public void stopRecording() {
        mRecordState = VideoRecordState.STOPED;
        stop();
    }

    public interface UpdateListener {
        void updateRecorderFile(File file);

        void updateRestartValue();//开始录制后回调
    }

    public enum VideoRecordState {
        NONE, RECORDING, STOPED;
    }

    static {
        // Loads the native libraries when the class initialises, before any native method can run.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("engine");
    }

}
