/*
 * Turns touches on one square on-screen button into presses of the A key on an Engine. Rocker
 * calls enter when a pointer claims the button, over on its later moves, and exit on pointer up or
 * when that pointer slides onto another item. isPressed, set by these calls, picks the bitmap in
 * draw. setEngine must run before the first touch, since these calls use mE directly.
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
 * On-screen button that holds the A key while a pointer is on it. updateKeyCode gets false on
 * press and true on release.
 */
public class Abutton extends Rocker.Item {
	private Engine mE;
	private Context cont;
	private Bitmap bmpUp;
	private Bitmap bmpPress;
	private Rect srcRect;
	private Rect dstRect;
	private boolean isPressed = false;
	private Paint paint;

	public Abutton(Context context) {
		cont = context;

		paint = new Paint();
		paint.setColor(0x80ff0000);

		paint.setAntiAlias(true);

		srcRect = new Rect();
		dstRect = new Rect();

		bmpUp = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_a_up);

		bmpPress = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_a_press);
		srcRect.set(0, 0, bmpUp.getWidth(), bmpUp.getHeight());
		
		// The square is half of densityDpi on each side, e.g. 160 by 160 pixels at 320 dpi, placed
		// at the item's own origin because Rocker translates the canvas to left and top.
		dstRect.set(0, 0, (int)(Main.dm.densityDpi * 0.5), (int)(Main.dm.densityDpi * 0.5));
	}

	public void setEngine(Engine e) {
		mE = e;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		// A free button (id below 0) takes any pointer, and a held one answers only to the pointer
		// holding it.
		return (this.id < 0 || id == this.id);
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		isPressed = true;
		mE.updateKeyCode(Engine.KeyState.SNES_A_MASK, false);
	}

	@Override
	public void exit() {
		isPressed = false;
		mE.updateKeyCode(Engine.KeyState.SNES_A_MASK, true);
		id = -1;
	}

	@Override
	public void over(int id, int x, int y) {
		isPressed = true;
		mE.updateKeyCode(Engine.KeyState.SNES_A_MASK, false);
	}

	@Override
	public void draw(Canvas c) {
		paint.setColor(0xa0000000);
		if (isPressed){
			c.drawBitmap(bmpPress, srcRect, dstRect, paint);
		}else{
			c.drawBitmap(bmpUp, srcRect, dstRect, paint);
		}
	}
}
