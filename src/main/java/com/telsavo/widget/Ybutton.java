/*
 * On-screen Y button for a touch overlay: it follows one pointer id through enter, over and exit,
 * sets the pressed flag that draw uses to pick a bitmap, and reports the Y mask to the Engine,
 * passing false while held and true on release. mE must be set through setEngine before any touch
 * arrives.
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

public class Ybutton extends Rocker.Item {
	
	private Paint paint;
	private Rect srcRect, dstRect;
	private Context cont;
	
	private Engine mE;
	
	private Bitmap bmpUp, bmpPress;
	
	public Ybutton(Context context) {
		cont = context;
		paint = new Paint();
		paint.setColor(0x800000ff);
		paint.setAntiAlias(true);
		
		srcRect = new Rect();
		dstRect = new Rect();
		
		bmpUp = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_y_up);
		bmpPress = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_y_press);
		
		// Both bitmaps are sampled with the up bitmap's bounds; at 240 dpi the destination below
		// is 120 pixels square.
		srcRect.set(0, 0, bmpUp.getWidth(), bmpUp.getHeight());
		// Button is drawn half an inch square
		dstRect.set(0, 0, (int)(Main.dm.densityDpi * 0.5), (int)(Main.dm.densityDpi * 0.5));
	}
	private boolean isPressed = false;

	@Override
	public boolean accept(int id, int x, int y) {
		// Accepts any pointer while id is below zero, otherwise only the one recorded by enter.
		return this.id < 0 || id == this.id;
	}

	public void setEngine(Engine e) {
		mE = e;
	}
	
	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		isPressed = true;
		mE.updateKeyCode(Engine.KeyState.SNES_Y_MASK, false);
	}

	@Override
	public void exit() {
		isPressed = false;
		mE.updateKeyCode(Engine.KeyState.SNES_Y_MASK, true);
		// Resetting to -1 lets accept take the next pointer.
		id = -1;
	}

	@Override
	public void over(int id, int x, int y) {
		isPressed = true;
		mE.updateKeyCode(Engine.KeyState.SNES_Y_MASK, false);
	}

	@Override
	public void draw(Canvas c) {
		// Only the paint's alpha matters for drawBitmap here, fading both bitmaps equally.
		paint.setColor(0xa0000000);				
		if (isPressed) {
			c.drawBitmap(bmpPress, srcRect, dstRect, paint);
		}else {
			c.drawBitmap(bmpUp, srcRect, dstRect, paint);
		}	
	}

}
