/*
 * Bridges an Android UI to the native emulator in GameEntry, which is created once per process and
 * shared. start() launches two threads: one runs the native loop at audio priority, and the other
 * runs a Looper whose EventHandler pushes the pressed-key mask to native code. updateKeyCode edits
 * the volatile mask from any thread and wakes the handler, which keeps resending the mask every 25
 * ms until everything is released. setWindowSize and selectSimulateFile must be called before
 * start(), or the engine thread exits without looping, and stop() requires a prior start().
 */
package com.telsavo.simulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.nio.Buffer;

public final class Engine {
    public static class KeyState {
        /**
         * Button bits are ORed into one int; a press sets a bit and a release clears it, so
         * several buttons can be held at once.
         */
        public static final int SNES_A_MASK         = 0x0080;
        public static final int SNES_B_MASK         = 0x8000;
        public static final int SNES_X_MASK         = 0x0040;
        public static final int SNES_Y_MASK         = 0x4000;
        public static final int SNES_TL_MASK        = 0x0020;
        public static final int SNES_TR_MASK        = 0x0010;
        public static final int SNES_START_MASK     = 0x1000;
        public static final int SNES_SELECT_MASK    = 0x2000;

        /**
         * Union of the four direction bits below: 0x0100 | 0x0200 | 0x0400 | 0x0800 = 0x0f00.
         */
        public static final int SNES_DIRECTION_MASK = 0x0f00;
        public static final int SNES_RIGHT_MASK     = 0x0100;
        public static final int SNES_LEFT_MASK      = 0x0200;
        public static final int SNES_DOWN_MASK      = 0x0400;
        public static final int SNES_UP_MASK        = 0x0800;
    }

    public static final int GAME_WIDTH  = 256;
    public static final int GAME_HEIGHT = 224;

    private static final String TAG = "Engine";

    /**
     * Interval between repeated key-state pushes while any button stays held.
     */
    private static final int MSG_UPDATE_DELAY = 25; // ms

    private static final int INIT_KEY_STATE = 0x0000;

    /**
     * Message code posted by updateKeyCode and matched in EventHandler.handleMessage.
     */
    private static final int MSG_KEYSTATE_UPDATE = 0x00070007;

    private GameEntry mEntry;
    private boolean mMute;
    private volatile int vKeyState;
    private volatile int vKeyMask;
    private int mWindowWidth;
    private int mWindowHeight;
    private String mCurrentGameName;
    private boolean mStarted;
    private Handler mHandler;

    public Engine(Context context) {
        mMute = false;
        mEntry = GameEntry.instance(context);
        mWindowWidth = -1;
        mWindowHeight = -1;
        mStarted = false;
        vKeyState = INIT_KEY_STATE;
        vKeyMask = INIT_KEY_STATE;
    }

    /**
     * If none of the given bits are already held, any pending delayed update is dropped so the new
     * press reaches native code at once instead of waiting out the delay. Example: with mask
     * 0x0000, pressing A (0x0080) removes pending messages, sets the mask to 0x0080 and posts an
     * immediate update. Before start() or after stop(), the mask still changes but nothing is
     * posted.
     */
    public void updateKeyCode(int keyMask, boolean release) {
        if ((vKeyMask & keyMask) == 0 && mHandler != null) {
            mHandler.removeMessages(MSG_KEYSTATE_UPDATE);
        }

        if (release) {
            vKeyMask = vKeyMask & ~keyMask;
        } else {
            vKeyMask = vKeyMask | keyMask;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_KEYSTATE_UPDATE);
        }
    }

    /**
     * Sends the given code straight to native code without touching vKeyMask, so any later handler
     * update overwrites it with the held mask.
     */
    public void clear(int nKeyCode) {
        mEntry.setKeyCode(nKeyCode);
    }

    // call on key dispatch thread
    private void updateKeyState() {
        // Runs only on the dispatcher thread through handleMessage. The result is kept in
        // vKeyState so the handler can tell when both the mask and the last pushed state are zero.
        vKeyState = vKeyMask | (vKeyMask & KeyState.SNES_DIRECTION_MASK);

        mEntry.setKeyCode(vKeyState);
    }

    public void setWindowSize(int width, int height) {
        mWindowWidth = width;
        mWindowHeight = height;
        mEntry.setWindowSize(width, height);
    }

    public void setSoundWriter(GameEntry.SoundWriter writer) {
        mEntry.setSoundWriter(writer);
    }

    public void setSoundBuffer(Buffer buffer) {
        mEntry.setSoundBuffer(buffer);
    }

    public void setSoundLevel(float pulseVolume1,
                              float pulseVolume2,
                              float triangleVolume,
                              float noiseVolume,
                              float dpcmVolume) {
        mEntry.setSoundLevel(pulseVolume1,
                             pulseVolume2,
                             triangleVolume,
                             noiseVolume,
                             dpcmVolume);
    }

    public void selectSimulateFile(String filename) {
        mCurrentGameName = filename;
        mEntry.selectSimulateFile(filename);
    }

    public void render(Bitmap bitmap, boolean vflip) {
        mEntry.fillFrame(bitmap, vflip);
    }

    /**
     * Only records the flag for getMuteState; nothing here forwards it to GameEntry.
     */
    public void muteAudio(boolean bMute) {
        mMute = bMute;
    }

    public boolean getMuteState() {
        return mMute;
    }

    /**
     * Applies one level to all five channels.
     */
    public void setVolume(float fLevel) {
        mEntry.setSoundLevel(fLevel, fLevel, fLevel, fLevel, fLevel);
    }

    public int getSampleRateInHz() {
        return mEntry.getSampleRateInHz();
    }

    public int getSoundBufferSize() {
        return mEntry.getSoundBufferSize();
    }

    public int getDisplayWidth() {
        return mEntry.getDisplayWidth();
    }

    public int getDisplayHeight() {
        return mEntry.getDisplayHeight();
    }

    /**
     * A second call while running only logs a warning.
     */
    public void start() {
        if (mStarted) {
            Log.w(TAG, "engine has started!");
            return;
        }

        mStarted = true;

        // start engine runner
        Thread engineRunner = new EngineThread("engine_thread");
        engineRunner.start();

        // start key dispatcher
        KeyDispatcher dispatcher = new KeyDispatcher();
        dispatcher.start();
        // getLooper blocks until the dispatcher thread has prepared its Looper, so the handler is
        // never built on a null looper.
        mHandler = new EventHandler(dispatcher.getLooper());
    }

    /**
     * Calling this before start() throws a NullPointerException. Queued updates are cleared before
     * the looper quits, so no key message runs during shutdown. Nulling mHandler makes later
     * updateKeyCode calls skip posting, and resetting mStarted lets start() create fresh threads.
     */
    public void stop() {
        // Note: mHandler must be not null

        // step 1: remove all undispatched messages
        mHandler.removeCallbacksAndMessages(null);

        // step 2: tell dispatcher thread to quit.
        Looper looper = mHandler.getLooper();
        if (looper != null) {
            looper.quit();
        }
        mHandler = null;

        // step 3: stop the native engine.
        mEntry.stop();

        mStarted = false;
    }

    public int saveGame() {
        return mEntry.saveGame();
    }

    public int loadGame() {
        return mEntry.loadGame();
    }

    public void resume() {
        mEntry.resume();
    }

    //---------------------------------------------------------------------
    // inner class(s)
    private class KeyDispatcher extends Thread {
        private Looper mLooper;

        public KeyDispatcher() {
        }

        @Override
        public void run() {
            // Looper.prepare must come before myLooper, which otherwise returns null. Handing the
            // looper over under the lock with notifyAll releases any caller blocked in getLooper.
            Looper.prepare();
            synchronized (this) {
                mLooper = Looper.myLooper();
                notifyAll();
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            Looper.loop();
        }

        public Looper getLooper() {
            synchronized(this) {
                // The loop rechecks after every wakeup, which covers spurious wakeups. An
                // interrupt is swallowed and the wait resumes.
                while (mLooper == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            return mLooper;
        }
    }

    private class EngineThread extends Thread {
        public EngineThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

            // If the window size or game name is missing when the thread starts, it returns
            // without calling loop or deinit.
            if (mWindowWidth <= 0 ||
                mWindowHeight <= 0 ||
                mCurrentGameName == null ||
                mCurrentGameName.length() <= 0) {
                return;
            }

            Log.i(TAG, "simulator started");

            mEntry.loop();

            mEntry.deinit();
        }
    }

    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_KEYSTATE_UPDATE:
                updateKeyState();
                // Rescheduling continues while a key is held or the last pushed state was
                // non-zero. Example: holding A pushes 0x0080 every 25 ms; a release sets the mask
                // to 0, the next pass pushes 0, and nothing further is sent.
                if (vKeyMask != 0 || vKeyState != 0) {
                    // loop state update message until all key be released.
                    sendEmptyMessageDelayed(msg.what, MSG_UPDATE_DELAY);
                }
                break;
            }
        }
    }
}
