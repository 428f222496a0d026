/*
 * Exposes the native "snes" library as one process-wide object whose methods are native calls; the
 * library is loaded when the class is initialized, before any native method can run. The first
 * instance() call builds the object and calls initial(), and later calls return that same object
 * and ignore their Context. The Context is held through a weak reference so this long-lived
 * singleton does not keep it reachable.
 */
package com.telsavo.simulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.Buffer;

public final class GameEntry {
    static {
        System.loadLibrary("snes");
    }

    /**
     * Callback passed to native code through setSoundWriter; each write call carries one int
     * sample.
     */
    public interface SoundWriter {
        void write(int sample);
    }

    private final static String LOG_TAG = "GameEntry";

    private int mNative = 0;
    private WeakReference<Context> mContext;

    private static GameEntry sGameEntry = null;

    private GameEntry(Context context) {
        mContext = new WeakReference<Context>(context);
        initial();
    }

    /**
     * The second null check inside the lock means two threads racing on the first call construct
     * only one instance, so initial() runs once.
     */
    public static GameEntry instance(Context context) {
        if (sGameEntry == null) {
            synchronized (GameEntry.class) {
                if (sGameEntry == null) {
                    sGameEntry = new GameEntry(context);
                }
            }
        }

        return sGameEntry;
    }

    /**
     * Returns null with a warning once the weakly held Context has been collected.
     */
    private Context getContext() {
        Context context = mContext.get();
        if (context == null) {
            Log.w(LOG_TAG, "Context missed");
            return null;
        }

        return context;
    }

    public native int initial();

    public native void loop();

    public native void deinit();

    public native void setWindowSize(int width, int height);

    public native void setSoundWriter(SoundWriter writer);

    public native void setSoundBuffer(Buffer buffer);

    public native void setSoundLevel(float pulseVolume1,
                                     float pulseVolume2,
                                     float triangleVolume,
                                     float noiseVolume,
                                     float dpcmVolume);

    public native void selectSimulateFile(String filename);

    public native void setKeyCode(int key_code);

    public native void fillFrame(Bitmap target,
                                 boolean vflip);

    public native void muteAudio(int key_code);

    public native int getSampleRateInHz();

    public native int getSoundBufferSize();

    public native int getDisplayWidth();

    public native int getDisplayHeight();

    public native void stop();

    public native int saveGame();

    public native int loadGame();

    public native void resume();
}
