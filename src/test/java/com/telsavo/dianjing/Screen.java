package com.telsavo.dianjing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telsavo.media.GMSurface;
import com.telsavo.simulator.Engine;
import com.telsavo.super_shengui4.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts Main under Robolectric and plays the host's part that Robolectric leaves out: the game
 * surface's callbacks, with a holder whose canvas draws on a screen-sized bitmap about 60 times a
 * second. Counts the frames posted and keeps the bytes written to the AudioTrack.
 */
public class Screen {
    public final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    public final Main main = controller.get();
    public final GMSurface surface = (GMSurface) main.findViewById(R.id.gmsurface);
    public final Engine engine = ReflectionHelpers.getField(main, "mEngine");
    public final AtomicInteger framesPosted = new AtomicInteger();
    public final ByteArrayOutputStream sound = new ByteArrayOutputStream();

    private final Bitmap screen = Bitmap.createBitmap(Main.dm.widthPixels, Main.dm.heightPixels, Bitmap.Config.RGB_565);
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
            new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                if (method.getName().equals("lockCanvas")) {
                    Thread.sleep(16);
                    return new Canvas(screen);
                }
                if (method.getName().equals("unlockCanvasAndPost")) {
                    framesPosted.incrementAndGet();
                }
                return null;
            });

    public Screen show() {
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            synchronized (sound) {
                sound.write(bytes, 0, bytes.length);
            }
        });
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, PixelFormat.RGB_565, Main.dm.widthPixels, Main.dm.heightPixels);
        return this;
    }

    public void close() {
        surface.surfaceDestroyed(holder);
        controller.destroy();
    }

    /** The sound bytes written since the last call. */
    public byte[] takeSound() {
        synchronized (sound) {
            byte[] bytes = sound.toByteArray();
            sound.reset();
            return bytes;
        }
    }

    /** Sends one touch event: action with the index of the pointer it concerns, then id, x, y of each pointer. */
    public void touch(int action, int index, int... idXY) {
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idXY[3 * i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The keys that the next frame Engine.render draws shows as held: the core's bright squares. */
    public int keys() {
        Bitmap frame = Bitmap.createBitmap(Engine.GAME_WIDTH, Engine.GAME_HEIGHT, Bitmap.Config.RGB_565);
        engine.render(frame, false);
        int keys = 0;
        for (int bit = 4; bit < 16; bit++) {
            if (frame.getPixel(28 + (bit - 4) % 6 * 40, 28 + (bit - 4) / 6 * 40) == Color.WHITE) {
                keys |= 1 << bit;
            }
        }
        return keys;
    }

    /** Waits up to two seconds for the frame to show these keys; returns what it shows then. */
    public int awaitKeys(int expected) throws InterruptedException {
        int keys = keys();
        for (int i = 0; i < 200 && keys != expected; i++) {
            Thread.sleep(10);
            keys = keys();
        }
        return keys;
    }
}
