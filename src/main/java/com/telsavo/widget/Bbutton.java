/*
 * Turns touches on one square on-screen button into presses of the B key on an Engine, through the
 * enter, over and exit calls that Rocker makes for a pointer holding the button. isPressed follows
 * those calls and selects the bitmap in draw. setEngine has to be called before any touch reaches
 * the button, because enter, over and exit call mE without a check.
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
 * Same as Abutton but for the B key: false is sent on press and on every move over it, and
 * true on release.
 */
public class Bbutton extends Rocker.Item {
	private Engine mE;
	private Context cont;
	private Bitmap bmpUp;
	private Bitmap bmpPress;
	private Rect srcRect;
	private Rect dstRect;
	private boolean isPressed = false;
	private Paint paint;

	public Bbutton(Context context) {
		cont = context;

		paint = new Paint();
		paint.setColor(0x800000ff);

		paint.setAntiAlias(true);

		srcRect = new Rect();
		dstRect = new Rect();

		bmpUp = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_b_up);

		bmpPress = BitmapFactory.decodeResource(cont.getResources(), R.drawable.button_b_press);
		srcRect.set(0, 0, bmpUp.getWidth(), bmpUp.getHeight());
		
		// Half of densityDpi on each side, e.g. 160 by 160 pixels at 320 dpi, drawn from the
		// item's origin after Rocker's translate.
		dstRect.set(0, 0, (int)(Main.dm.densityDpi * 0.5), (int)(Main.dm.densityDpi * 0.5));

	}

	public void setEngine(Engine e) {
		mE = e;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		// Free (id below 0) means any pointer is taken, and otherwise only the holder.
		return (this.id < 0 || id == this.id);
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		isPressed = true;
		mE.updateKeyCode(Engine.KeyState.SNES_B_MASK, false);
	}

	@Override
	public void exit() {
		isPressed = false;
		mE.updateKeyCode(Engine.KeyState.SNES_B_MASK, true);
		id = -1;
	}

	@Override
	public void over(int id, int x, int y) {
		isPressed = true;
		mE.updateKeyCode(Engine.KeyState.SNES_B_MASK, false);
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
