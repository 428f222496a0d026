/*
 * Turns touches on a small on-screen button into the Select key of an Engine: enter presses it and
 * shows the pressed bitmap, exit releases it, and over does nothing. Each enter also flips the
 * static bStart, which every construction resets to true and which all instances share.
 */
package com.telsavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telsavo.dianjing.Main;
import com.telsavo.simulator.Engine;
import com.telsavo.super_shengui4.R;

/**
 * Button for the Select key. The key is held from enter until exit, and moves are ignored.
 */
public class OptionButton extends Rocker.Item {
	private Engine mE;
	private Context cont;
	private Bitmap bmpOptionUp;
	private Bitmap bmpOptionPress;
	private Rect srcRect;
	private Rect dstRect;
	private boolean isPressed = false;
	public static boolean bStart = true;
	private Paint paint;

	public OptionButton(Context context) {
		cont = context;
		bStart = true;
		paint = new Paint();
		paint.setAntiAlias(true);
		srcRect = new Rect();
		dstRect = new Rect();
		bmpOptionUp = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_option_up);
		bmpOptionPress = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_option_press);
		srcRect.set(0, 0, bmpOptionUp.getWidth(), bmpOptionUp.getHeight());
		// Half a dpi wide and a fifth of a dpi high, e.g. 160 by 64 pixels at 320 dpi.
		dstRect.set(0, 0, (int) (Main.dm.densityDpi * 0.5), (int) (Main.dm.densityDpi * 0.2));
	}

	public void setEngine(Engine e) {
		mE = e;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		// Unlike the A and B buttons this accepts any pointer except the holder, so Rocker never
		// passes on the holding pointer's moves, and another pointer moving over it reaches only
		// the empty over.
		return(this.id < 0 || id != this.id);
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		isPressed = true;
		if(!bStart){
			bStart=true;
		}else{
			bStart = false;
		}
		mE.updateKeyCode(Engine.KeyState.SNES_SELECT_MASK,false);
	}

	@Override
	public void exit() {
		isPressed = false;
		mE.updateKeyCode(Engine.KeyState.SNES_SELECT_MASK, true);
		id = -1;
	}

	@Override
	public void over(int id, int x, int y) {
	}

	@Override
	public void draw(Canvas c) {
		paint.setColor(0xa0000000);
		if (isPressed) {
			c.drawBitmap(bmpOptionPress, srcRect, dstRect, paint);
		} else {
			c.drawBitmap(bmpOptionUp, srcRect, dstRect, paint);
		}
	}
}
