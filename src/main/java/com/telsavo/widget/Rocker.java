/*
 * Routes multi-touch events to on-screen items and draws them. onTouchEvent splits each
 * MotionEvent by action: a down claims the topmost item under the pointer in mActionItemArray
 * under the pointer id, a move calls over or switches the pointer to a new item, and an up calls
 * exit and frees the slot. A down that hits no item goes to the UnHandleTouchListener, which may
 * return an item to enter. Items get coordinates relative to their own left and top.
 */
package com.telsavo.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Rocker {
	private static final boolean DBG_TOUCH = false;
	private static final String TAG = "Roocker";

	private ArrayList<Item> mTargets = new ArrayList<Item>();
	/**
	 * Slot i holds the item claimed by pointer id i, or null; with 16 slots, pointer ids of 16 or
	 * more never claim an item.
	 */
	private Item[] mActionItemArray = new Item[16];
	private UnHandleTouchListener mUnHandleTouchListener;

	public static interface DragTarget {

		public boolean accept(int id, int x, int y);

		public void enter(int id, int x, int y);

		public void over(int id, int x, int y);

		public void exit();
	}

	public static abstract class Item implements DragTarget {
		public int left;
		public int top;
		public int right;
		public int bottom;

		public abstract void draw(Canvas c);

		public int width() {
			return right - left;
		}

		public int height() {
			return bottom - top;
		}
		
		/**
		 * -1 marks a free item; the subclasses set it in enter, reset it in exit and read it in
		 * accept.
		 */
		int id = -1;
	}

	public interface UnHandleTouchListener {
		public Item onUnHandleTouchEvent(int event, int x, int y);
	}

	public void setUnHandleTouchListener(UnHandleTouchListener l) {
		this.mUnHandleTouchListener = l;
	}

	public void addItem(Item item) {
		mTargets.add(item);
	}

	public void removeItem(Item item) {
		// Slots holding the item are cleared without calling exit on it.
		mTargets.remove(item);
		Item[] array = mActionItemArray;

		for (int i = 0, count = array.length; i < count; i++) {
			if (array[i] == item) {
				array[i] = null;
			}
		}
	}

	private void handleDown(MotionEvent event) {
		
		int count = event.getPointerCount();
		
		boolean handled = false;
		
		// Every pass reads the pointer at getActionIndex, so only the pointer that went down is
		// tested; later passes find its item already in the action array and skip it.
		for (int i = 0; i < count; i++) {
			int index = event.getActionIndex();
			int id = event.getPointerId(index);
			int x = (int) event.getX(index);
			int y = (int) event.getY(index);
			Item item = findTarget(x, y);
			
			if(item != null){
				
				handled = true;
				
				int tx = x - item.left;
				int ty = y - item.top;
				if (item.accept(id, tx, ty) && !inActionArray(item)) {
					if(setActionItem(id, item)){
						item.enter(id, tx, ty);
					}
				}
			}
		}
		
		if(!handled && mUnHandleTouchListener != null){
			// In this branch the pointer index, not getPointerId, is the slot key, the id given to
			// enter and the first argument to the listener.
			int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int x = (int) event.getX(index);
			int y = (int) event.getY(index);
			Item item = mUnHandleTouchListener.onUnHandleTouchEvent(index, x, y);
			if(item != null){
				int tx = x - item.left;
				int ty = y - item.top;
				if (setActionItem(index, item)) {
					item.enter(index, tx, ty);
				}
			}
		}
	}

	private void handleMove(MotionEvent event) {
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			int id = event.getPointerId(i);
			int x = (int) event.getX(i);
			int y = (int) event.getY(i);
			Item item = findTarget(x, y);
			if (item != null) {
				int tx = x - item.left;
				int ty = y - item.top;
				// If the item is already held by any pointer it gets over; otherwise this
				// pointer's previous item, if different, gets exit and loses its slot before the
				// new one is claimed. A pointer over no item changes nothing, so its item stays
				// held until the pointer goes up.
				if (item.accept(id, tx, ty)) {
					if (inActionArray(item)) {
						item.over(id, tx, ty);
					} else {
						Item ai = findActionItem(id);
						if(ai != null && ai != item){
							ai.exit();
							mActionItemArray[id] = null;
						}
						if (setActionItem(id, item)) {
							item.enter(id, tx, ty);
						}
					}
				}
			}
		}
	}

	private void handlePointerUp(MotionEvent event){
		Item[] iarray = mActionItemArray;
		// The ACTION_POINTER_INDEX bits give the index of the pointer that went up; its item is held
		// under that pointer's id.
		int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int id = event.getPointerId(index);
		
		if(id >= 0 && id < iarray.length){
			Item item = iarray[id];
			if(item != null){
				item.exit();
				iarray[id] = null;
			}
		}

	}
	
	private void handleUp(MotionEvent event) {
		Item[] iarray = mActionItemArray;

		// On the last pointer up, cancel or outside, every held item gets exit and every slot is
		// cleared.
		for (int i = 0, count = iarray.length; i < count; i++) {
			Item item = iarray[i];
			if (item != null) {
				item.exit();
				iarray[i] = null;
			}
		}
	}

	private boolean setActionItem(int id, Item item){
		boolean result = false;
		// False for ids outside 0..15 or a slot already taken, and callers then skip enter.
		if(id >=0 && id < mActionItemArray.length){
			if(mActionItemArray[id] == null){
				mActionItemArray[id] = item;
				result = true;
			}
		}
		return result;
	}

	private Item findActionItem(int id) {
		Item result = null;
		if (id >= 0 && id < mActionItemArray.length) {
			result = mActionItemArray[id];
		}
		return result;
	}

	private boolean inActionArray(Item item) {
		boolean result = false;

		for (int i = 0, count = mActionItemArray.length; i < count; i++) {
			if (mActionItemArray[i] == item) {
				result = true;
				break;
			}
		}

		return result;
	}

	private Item findTarget(int x, int y) {
		ArrayList<Item> mTargets = this.mTargets;
		
		Item target = null;
		
		Item item;
		// Bounds are inclusive, and the scan runs from the end so the last added item wins where
		// items overlap, the same one draw paints last and so on top.
		for(int i=mTargets.size()-1; i >=0; i--){
			item = mTargets.get(i);
			if(x >= item.left && x <= item.right && y >= item.top && y <= item.bottom){
				target = item;
				break;
			}
		}
		
		return target;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			handleDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			handleUp(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		handlePointerUp(event);
			break;
		default:
		}
		return ret;
	}
	
	public void draw(Canvas canvas) {
		ArrayList<Item> targets = this.mTargets;
		if(canvas == null) return;
		Item item;
		for(int i=0, count=targets.size(); i < count; i++){
			item = targets.get(i);
			canvas.save();
			// Each item draws from (0, 0) and is clipped to its own width and height.
			canvas.translate(item.left, item.top);
			canvas.clipRect(0, 0, item.right-item.left, item.bottom-item.top);
			item.draw(canvas);
			canvas.restore();
		}
	}

	private void printAction(MotionEvent event){

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		int pointCount = event.getPointerCount();
		int indexBase = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for(int i=indexBase; i < indexBase+pointCount; i++){
			int index = event.getActionIndex();
			int id = event.getPointerId(index);
			int x = (int) event.getX(index);
			int y = (int) event.getY(index);
		}
	}
}
