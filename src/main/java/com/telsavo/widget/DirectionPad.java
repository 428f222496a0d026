/*
 * Drives the four direction keys of an Engine from a virtual joystick: the angle of the touch
 * around a fixed centre picks one of eight sectors, and a knob bitmap follows the touch but stays
 * inside a circle. enter and over both go through update, which moves the knob, releases all
 * directions and presses the sector's key or pair of keys, while exit recentres the knob and
 * releases each direction. When a down lands on no item, onUnHandleTouchEvent lets the pad jump
 * under it if it is on the left half of the screen.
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
 * Joystick whose knob follows the pointer inside a circle and presses one or two of the
 * Engine.KeyState direction keys.
 */
public class DirectionPad extends Rocker.Item implements Rocker.UnHandleTouchListener {
	private static final String TAG = "Pad";
	private static final boolean DBG=false;
	private Engine mE;
	private Context cont;
	private Bitmap bmpPad;
	private Bitmap bmpDirection;
	private float SmallRockerCircleX, SmallRockerCircleY;
	private int RockerCircleX, RockerCircleY;
	/**
	 * Both radii are computed from Main.dm once, when the class loads, so Main.dm must be set by
	 * then; at 320 dpi the limit circle is 96 pixels and the knob 80 pixels across.
	 */
	public static int RockerCircleR = (int)(Main.dm.densityDpi * 0.3), SmallRockerCircleR = (int)(Main.dm.densityDpi * 0.25);
	private Rect srcRect;
	private Rect dstRect;
	private Rect srcRectSmall;
	private Rect dstRectSmall;
	private Paint paint;

	public DirectionPad(Context context) {
		cont = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		srcRect = new Rect();
		dstRect = new Rect();
		srcRectSmall = new Rect();
		dstRectSmall = new Rect();
		bmpPad = BitmapFactory.decodeResource(cont.getResources(), R.drawable.pad);
		bmpDirection = BitmapFactory.decodeResource(cont.getResources(), R.drawable.direction);

		// The centre sits at (densityDpi, densityDpi) in the item's own coordinates, the same ones
		// Rocker passes to enter and over.
		RockerCircleX = Main.dm.densityDpi;
		RockerCircleY = Main.dm.densityDpi;

		SmallRockerCircleX = Main.dm.densityDpi;
		SmallRockerCircleY = Main.dm.densityDpi;

		srcRect.set(0, 0, bmpPad.getWidth(), bmpPad.getHeight());
		// The pad bitmap spans 0.8 dpi around the centre, wider than the 0.6 dpi circle the knob
		// centre is held in.
		dstRect.set(RockerCircleX - (int)(Main.dm.densityDpi * 0.4), RockerCircleY - (int)(Main.dm.densityDpi * 0.4), RockerCircleX + (int)(Main.dm.densityDpi * 0.4), RockerCircleY + (int)(Main.dm.densityDpi * 0.4));
		srcRectSmall.set(0, 0, bmpDirection.getWidth(), bmpDirection.getHeight());
		dstRectSmall.set((int) SmallRockerCircleX - SmallRockerCircleR / 2, (int) SmallRockerCircleY - SmallRockerCircleR / 2,
				(int) SmallRockerCircleX + SmallRockerCircleR / 2, (int) SmallRockerCircleY + SmallRockerCircleR / 2);

	}

	public void setEngine(Engine e) {
		mE = e;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		return (this.id < 0 || id == this.id);
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		if (Math.sqrt(Math.pow((RockerCircleX - x), 2) + Math.pow((RockerCircleY - y), 2)) >= RockerCircleR) {
			double tempRad = getRad(RockerCircleX, RockerCircleY, x, y);
			getXY(RockerCircleX, RockerCircleY, RockerCircleR, tempRad);
		} else {
			SmallRockerCircleX = x;
			SmallRockerCircleY = y;
		}
		update(x, y);
	}

	@Override
	public void exit() {
		// id -1 at the end lets any pointer take the pad again.
		RockerCircleX = Main.dm.densityDpi;
		RockerCircleY = Main.dm.densityDpi;

		SmallRockerCircleX = Main.dm.densityDpi;
		SmallRockerCircleY = Main.dm.densityDpi;

		dstRectSmall.set((int) SmallRockerCircleX - SmallRockerCircleR / 2, (int) SmallRockerCircleY - SmallRockerCircleR / 2,
				(int) SmallRockerCircleX + SmallRockerCircleR / 2, (int) SmallRockerCircleY + SmallRockerCircleR / 2);

		mE.updateKeyCode(Engine.KeyState.SNES_UP_MASK, true);
		mE.updateKeyCode(Engine.KeyState.SNES_DOWN_MASK, true);
		mE.updateKeyCode(Engine.KeyState.SNES_LEFT_MASK, true);
		mE.updateKeyCode(Engine.KeyState.SNES_RIGHT_MASK, true);

		id = -1;
	}

	@Override
	public void over(int id, int x, int y) {
		update(x,y);
	}

	private void update(int x, int y){
		double tempRad = getRad(RockerCircleX, RockerCircleY, x, y);
		// Outside the circle the knob goes to its edge along the same angle: centre (320, 320), R
		// 96 and touch (520, 320) give angle 0 and knob (416, 320).
		if (Math.sqrt(Math.pow((RockerCircleX - x), 2) + Math.pow((RockerCircleY - y), 2)) >= RockerCircleR) {
			getXY(RockerCircleX, RockerCircleY, RockerCircleR, tempRad);
		} else {
			SmallRockerCircleX = x;
			SmallRockerCircleY = y;
		}

		dstRectSmall.set((int) SmallRockerCircleX - SmallRockerCircleR / 2, (int) SmallRockerCircleY - SmallRockerCircleR / 2,
				(int) SmallRockerCircleX + SmallRockerCircleR / 2, (int) SmallRockerCircleY + SmallRockerCircleR / 2);

		// The angle is in screen terms: 0 points right, positive angles point down and negative
		// ones up, so a touch straight above the centre gives -90 and presses only up.
		tempRad =(180 * tempRad) / Math.PI;

		// release all four directions, then press the one the angle points to
		mE.updateKeyCode(Engine.KeyState.SNES_DIRECTION_MASK, true);

		// Each 45-degree sector maps to one key or the sum of two, e.g. 45 degrees gives down plus
		// right. A touch exactly at the centre gives NaN, so every
		// test fails and no key stays pressed.
		if (tempRad > -22.5 && tempRad <= 22.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_RIGHT_MASK, false);
		} else if (tempRad > 22.5 && tempRad <= 67.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_DOWN_MASK | Engine.KeyState.SNES_RIGHT_MASK, false);
		} else if (tempRad > 67.5 && tempRad <= 112.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_DOWN_MASK, false);
		} else if (tempRad > 112.5 && tempRad <= 157.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_DOWN_MASK | Engine.KeyState.SNES_LEFT_MASK, false);
		} else if (Math.abs(tempRad) > 157.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_LEFT_MASK, false);
		} else if (tempRad > -157.5 && tempRad <= -112.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_UP_MASK | Engine.KeyState.SNES_LEFT_MASK, false);
		} else if (tempRad > -112.5 && tempRad <= -67.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_UP_MASK, false);
		} else if (tempRad > -67.5 && tempRad <= -22.5) {
			mE.updateKeyCode(Engine.KeyState.SNES_UP_MASK | Engine.KeyState.SNES_RIGHT_MASK, false);
		}

	}
	/**
	 * The result runs from -π to π in the same screen orientation that getXY feeds into cos and
	 * sin, so getXY with this angle lands on the ray through the touch.
	 */
	public double getRad(float px1, float py1, float px2, float py2) {
		// 得到两点X的距离
		float x = px2 - px1;
		// 得到两点Y的距离
		float y = py1 - py2;
		// 算出斜边长度
		float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		// 得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
		float cosAngle = x / xie;
		// 通过反余弦定理获取到期角度的弧度
		float rad = (float) Math.acos(cosAngle);
		// 当触屏的位置Y坐标<摇杆的Y坐标我们要去反值-0~-180
		if (py2 < py1) {
			rad = -rad;
		}

		return rad;
	}

	private void getXY(float centerX, float centerY, float R, double rad) {
		SmallRockerCircleX = (float) (R * Math.cos(rad)) + centerX;
		SmallRockerCircleY = (float) (R * Math.sin(rad)) + centerY;
	}

	@Override
	public void draw(Canvas c) {
		paint.setColor(0xffff0000);
		c.drawBitmap(bmpPad, srcRect, dstRect, paint);
		paint.setColor(0xa0000000);
		c.drawBitmap(bmpDirection, srcRectSmall, dstRectSmall, paint);
	}

	@Override
	public Rocker.Item onUnHandleTouchEvent(int event, int x, int y) {
		Rocker.Item target = this;
		// Only a free pad moves, and only for touches on the left half of the screen; the touch is
		// clamped to half a dpi from the left, top and bottom edges and the bounds are recentred
		// on it at the same size. Returning this makes Rocker enter the pad for that touch, while
		// null leaves the touch unused.
		if(target.id < 0 && x <= (Main.dm.widthPixels/2) ){
			if(x < (int)(Main.dm.densityDpi*0.5)) x= (int)(Main.dm.densityDpi*0.5);
			if(y <  (int)(Main.dm.densityDpi*0.5)) y = (int)(Main.dm.densityDpi*0.5);
			if(y > Main.dm.heightPixels - (int)(Main.dm.densityDpi*0.5)) y = Main.dm.heightPixels-(int)(Main.dm.densityDpi*0.5);
			
			int hw = (this.right-this.left)/2;
			int hh = (this.bottom-this.top)/2;

			this.left = x-hw;
			this.right = x+hw;
			this.top = y-hh;
			this.bottom = y+hh;
		}else{
			target = null;
		}
		return target;
	}
}
