/*
 * Plays engine audio through an 8-bit mono streaming AudioTrack. prepare sizes the track, creates
 * a direct ByteBuffer of the engine's buffer size, and registers that buffer and this object with
 * the engine. The engine then calls write with a byte count; write copies the buffer into a byte
 * array, zeroes it when muted and writes it to the track. stop releases the track and nulls it, so
 * prepare must run again before start can play.
 */
package com.telsavo.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.telsavo.simulator.Engine;
import com.telsavo.simulator.GameEntry;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/* 音频播放 */

public class SoundPlayer implements GameEntry.SoundWriter {
    private static final String TAG = "SoundPlayer";

    private Engine mEngine;
    private BufObj mBufObj = new BufObj();
    private AudioTrack mTracker;

    /* default constructor */
    public SoundPlayer() {
    }

    public void setEngine(Engine engine) {
        mEngine = engine;
    }

    /* 准备声音 */
    public void prepare() {
        if (mEngine == null) {
            return;
        }

        int sampleRate = mEngine.getSampleRateInHz();
        Log.d(TAG, "sample rate in hz: " + sampleRate);
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT);

        // round minBufferSize up to a multiple of engineBufferSize
        int engineBufferSize = mEngine.getSoundBufferSize();
        // For example, a minBufferSize of 3000 with an engine buffer of 1024 gives (2 + 1) × 1024
        // = 3072.
        int desireBufferSize = (minBufferSize / engineBufferSize + (minBufferSize % engineBufferSize > 0 ? 1 : 0))
                * engineBufferSize;

        mTracker = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT, desireBufferSize, AudioTrack.MODE_STREAM);
        mBufObj.byteArray = new byte[engineBufferSize];
        mBufObj.dbuffer = ByteBuffer.allocateDirect(engineBufferSize);
        mBufObj.size = engineBufferSize;

        // The engine fills this direct buffer, and write later reads it back.
        mEngine.setSoundBuffer(mBufObj.dbuffer);
        mEngine.setSoundWriter(this);
    }

    /* 音频流写 */
    @Override
    public void write(int bufferSize) {
        if (mTracker == null) {
            Log.w(TAG, "no tracker!");
            return;
        }

        BufObj obj = mBufObj;
        ((Buffer) obj.dbuffer).position(0);
        obj.dbuffer.get(obj.byteArray);
        ((Buffer) obj.dbuffer).position(0);

        // bufferSize must not exceed the engine buffer size, or this loop and the copy overrun the
        // byte array.
        if (mEngine.getMuteState()) {
            for (int i = 0; i < bufferSize; i++) {
                obj.byteArray[i] = 0;
            }
        }
        // In MODE_STREAM this write hands bufferSize bytes to the track for playback.
        mTracker.write(obj.byteArray, 0, bufferSize);
    }

    /* 开始 */
    public boolean start() {
        if (mEngine == null) {
            return false;
        }

        if (mTracker != null) {
            // When prepare never built a track, start still returns true as long as an engine is
            // set.
            mTracker.play();
        }

        return true;
    }

    public void stop() {
        if (mTracker != null) {
            mTracker.flush();
            mTracker.stop();
            mTracker.release();
            mTracker = null;
        }
    }
    
    
    
}
