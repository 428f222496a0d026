/*
 * Turns touches on a small on-screen button into the Start key of an Engine: enter presses it,
 * exit releases it, and both write a debug log line with an empty tag. Each enter flips the static
 * bStart, which is reset to true whenever a StartButton is built and is separate from
 * OptionButton.bStart.
 */
package com.telsavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.telsavo.dianjing.Main;
import com.telsavo.simulator.Engine;
import com.telsavo.super_shengui4.R;

/**
 * Button for the Start key. It is pressed on enter and released on exit, and moves are ignored.
 */
public class StartButton extends Rocker.Item {
	private Engine mE;
	private Context cont;
	private Bitmap bmpStartUp;
	private Bitmap bmpStartPress;
	private Rect srcRect;
	private Rect dstRect;
	private boolean isPressed = false;
	private Paint paint;
	public static boolean bStart = true;

	public StartButton(Context context) {
		cont = context;
		bStart = true;
		paint = new Paint();
		paint.setAntiAlias(true);
		srcRect = new Rect();
		dstRect = new Rect();
		bmpStartUp = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_start_up);
		bmpStartPress = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_start_press);
		srcRect.set(0, 0, bmpStartUp.getWidth(), bmpStartUp.getHeight());
		// Drawn at the item's origin, half a dpi wide and a fifth of a dpi high, e.g. 160 by 64
		// pixels at 320 dpi.
		dstRect.set(0, 0, (int) (Main.dm.densityDpi * 0.5), (int) (Main.dm.densityDpi * 0.2));
	}

	public void setEngine(Engine e) {
		mE = e;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		// True for a free button or for any pointer but the holder, so the holding pointer's moves
		// are never delivered, and other pointers reach only the empty over.
		return (this.id < 0 || this.id != id);
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		Log.d("","enter");
		isPressed = true;
		if(!bStart){
			bStart=true;
		}else{
			bStart = false;
		}
		mE.updateKeyCode(Engine.KeyState.SNES_START_MASK,false);
	}

	@Override
	public void exit() {
		Log.d("","exit, id -> " + id);
		isPressed = false;
		mE.updateKeyCode(Engine.KeyState.SNES_START_MASK, true);
		id = -1;
	}

	@Override
	public void over(int id, int x, int y) {
	}

	@Override
	public void draw(Canvas c) {
		paint.setColor(0xa0000000);
		if (isPressed) {
			c.drawBitmap(bmpStartPress, srcRect, dstRect, paint);
		} else {
			c.drawBitmap(bmpStartUp, srcRect, dstRect, paint);
		}
	}
}
