/*
 * Shows emulator frames and on-screen controls on a SurfaceView and forwards touches to a Rocker
 * that owns the buttons. surfaceCreated lays out the controls once, copies the game asset into the
 * app's files directory for the engine and prepares sound. surfaceChanged then replaces the render
 * thread and bitmap and starts the engine, the render thread and the player. surfaceDestroyed
 * stops the player and the render thread before recycling the bitmap. The render thread shares
 * mBitmap, mEngine and mRocker with the UI thread. surfaceChanged uses mEngine without a null
 * check, so setEngine has to be called before the surface first changes.
 */
package com.telsavo.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telsavo.base.Debug;
import com.telsavo.dianjing.Main;
import com.telsavo.simulator.Engine;
import com.telsavo.widget.Abutton;
import com.telsavo.widget.Bbutton;
import com.telsavo.widget.DirectionPad;
import com.telsavo.widget.OptionButton;
import com.telsavo.widget.Rocker;
import com.telsavo.widget.StartButton;
import com.telsavo.widget.Xbutton;
import com.telsavo.widget.Ybutton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 模拟器的总显示视图 */
public class GMSurface extends SurfaceView implements
		SurfaceHolder.Callback {
    private static final String TAG = "GMSurface";
	
    private Context cont;
    private Engine mEngine;
    private Bitmap mBitmap;
    private SoundPlayer mPlayer;
    
    private RendererRunnable mRenderer;
 		
    public GMSurface(Context context) {
        this(context, null);
        cont = context;
        init();
        
    }

    public GMSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        cont = context;
        init();
    }

    /**
     * The same engine goes to the SoundPlayer; without it, the player's prepare and start return
     * early.
     */
    public void setEngine(Engine engine) {
        mEngine = engine;
        mPlayer.setEngine(engine);
    }

    private void init() {    	
        getHolder().addCallback(this);
        mPlayer = new SoundPlayer();
        // The Rocker is created once per view, and each button added in initRocker stays in it for
        // the view's lifetime.
        mRocker = new Rocker();
        bFirst = true;
    }
    
    private Rocker mRocker = null;
    private boolean bFirst = true;
    
	private void initRocker(Rocker rocker, int width, int height)
	{
		StartButton b1 = new StartButton(cont);
	    b1.setEngine(mEngine);
		// Sizes and offsets are multiples of Main.dm.densityDpi. For example, with a densityDpi of
		// 320 and a width of 1080, left = 1080 - 192 = 888 and right = 1080 - 32 = 1048, a
		// 160-pixel-wide column 32 pixels from the right edge.
		b1.left = width - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		b1.right = width - (int)(Main.dm.densityDpi * 0.5 * 0.2);
		b1.top = (int)(Main.dm.densityDpi * 0.2);
		b1.bottom = (int)(Main.dm.densityDpi * 0.2 * 2.0);
		rocker.addItem(b1);
		
		OptionButton ob = new OptionButton(cont);
	    ob.setEngine(mEngine);
		ob.left = width - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		ob.right = width - (int)(Main.dm.densityDpi * 0.5 * 0.2);
		ob.top = (int)(Main.dm.densityDpi * 0.2 * 2.3);
		ob.bottom = (int)(Main.dm.densityDpi * 0.2 * 3.3);
		rocker.addItem(ob);

		Abutton a = new Abutton(cont);
	    a.setEngine(mEngine);
		// A and B share a bottom row, with A one column left of B. X and Y sit one row above, with
		// X over B and Y over A.
		a.left = width - (int)(Main.dm.densityDpi * 0.5 * 2.2);
		a.right = width - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		a.top = height - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		a.bottom = height - (int)(Main.dm.densityDpi * 0.5 * 0.2);
		rocker.addItem(a);
		
		Bbutton b = new Bbutton(cont);
	    b.setEngine(mEngine);
		b.left = width - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		b.right = width - (int)(Main.dm.densityDpi * 0.5 * 0.2);
		b.top = height - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		b.bottom = height - (int)(Main.dm.densityDpi * 0.5 * 0.2);
		rocker.addItem(b);
		
		Xbutton x = new Xbutton(cont);
	    x.setEngine(mEngine);
		x.left = width - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		x.right = width - (int)(Main.dm.densityDpi * 0.5 * 0.2);
		x.top = height - (int)(Main.dm.densityDpi * 0.5 * 2.2);
		x.bottom = height - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		rocker.addItem(x);
		
		Ybutton y = new Ybutton(cont);
	    y.setEngine(mEngine);
		y.left = width - (int)(Main.dm.densityDpi * 0.5 * 2.2);
		y.right = width - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		y.top = height - (int)(Main.dm.densityDpi * 0.5 * 2.2);
		y.bottom = height - (int)(Main.dm.densityDpi * 0.5 * 1.2);
		rocker.addItem(y);
		
	    DirectionPad dp = new DirectionPad(cont);
	    dp.setEngine(mEngine);
		// The pad is 2 × densityDpi square and centred 0.5 × densityDpi in from the left and
		// bottom edges, so part of it lies off-screen.
		dp.left = 0 - (int)(0.5 * Main.dm.densityDpi);
		dp.right = (int)(1.5 * Main.dm.densityDpi);
		dp.top = height - (int)(1.5 * Main.dm.densityDpi);
		dp.bottom = (int)(0.5 * Main.dm.densityDpi) + height;
		rocker.addItem(dp);	
		rocker.setUnHandleTouchListener(dp);
	}
    
  /* 点击转化成按键信息 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the view goes to the Rocker, and its return value decides whether the
        // event counts as consumed.
        return mRocker.onTouchEvent(event);
    }

    /* 窗口大小改变 */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mRenderer != null) {
        	// This blocks until the old loop has exited, so only one thread ever locks this
        	// holder's canvas, and none draws the bitmap recycled below.
        	mRenderer.stop();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // The bitmap matches the engine's display size, not the window; run later stretches it to
        // the canvas.
        mBitmap = Bitmap.createBitmap(mEngine.getDisplayWidth(), mEngine.getDisplayHeight(), Bitmap.Config.RGB_565);
        // The window size is set before start, and a fresh render thread is launched on every size
        // change.
        mEngine.setWindowSize(width, height);
        mEngine.start();
        // start render thread
        mRenderer = new RendererRunnable(holder);
        new Thread(mRenderer, "gmrenderer").start();

        mPlayer.start();
    }

    /* 新建 View */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// 初始化模拟摇杆
		if(bFirst)
		{
			// Layout uses the full display size from Main.dm, not the surface size. Because bFirst
			// stays false afterwards, later re-creations reuse the same buttons rather than adding
			// duplicates to the Rocker.
			initRocker(mRocker, Main.dm.widthPixels, Main.dm.heightPixels);
			bFirst = false;
		}
    	
    	// The asset is copied again on every creation, overwriting the earlier copy. On a copy
    	// failure the result is null, and the engine keeps whatever file it had selected.
    	String simulateFile = loadSimulateFile("happy_sfc.smc");
    	if(simulateFile != null)
    		mEngine.selectSimulateFile(simulateFile);
        // prepare builds a new AudioTrack, which is needed because surfaceDestroyed releases the
        // old one.
        mPlayer.prepare();
    }

    /* 销毁 View */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	mPlayer.stop();
    	Log.e("surfaceDestroyed", "surfaceDestroyed");
    	if (mRenderer != null) {
    		// The isStop check skips stop() when the flag has already been set.
    		if (!mRenderer.isStop()) {
    			mRenderer.stop();
    		}
    	}
        // The bitmap is recycled only after stop() has waited for the render loop to end. It is
        // then nulled so the next surfaceChanged allocates a new one.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
	}
    
    /*
     * Simulate file 指对应的游戏文件的名字，
     *   从 assets 复制到应用文件目录，失败时返回 null
     */
    private String loadSimulateFile(String simulateFile) {
        Context context = getContext();
        
        // The destination is the app's files directory plus the asset name.
        String out_path = context.getFilesDir().getAbsolutePath()
           	+ File.separator
           	+ simulateFile;
        
        InputStream is = null;
        OutputStream fos = null;
        
        try {
            AssetManager am = context.getAssets();
            is = am.open(simulateFile);
            
            fos = new FileOutputStream(out_path);
            
            byte[] buffer = new byte[10240];
            
            int len;
            
            while (is.available() > 0) {
            	len = is.read(buffer);
                fos.write(buffer, 0, len);
            }
            
        } catch (IOException e) {
            // Returning null tells surfaceCreated not to pass a path to the engine.
            out_path = null;
            Log.e("GMSurface", "error when load simulate file: " + simulateFile);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        
        System.gc();
        
        return out_path;
    }

 /* 渲染视图的类 */
    
    private class RendererRunnable implements Runnable {
        private SurfaceHolder holder;
        /**
         * Written by the UI thread and read by the render loop, hence volatile.
         */
        private volatile boolean stop;
        /**
         * Set by the render thread once its loop has exited; stop() waits on this object's monitor
         * until it is true.
         */
        private volatile boolean terminate;
        private Object lock;
        private Rect srcRect;
        /**
         * Both rectangles are reused for every frame rather than allocated each time.
         */
        private Rect dstRect;
        // performance
        private long start;
        /**
         * start, last and count are only used when Debug.DEBUG_PERFORMACE is on.
         */
        private long last;
        private int count;
        
  	/* srcRect 为 位图源区域
  	 * dstRect 为 画布目标区域
  	 * start 为 性能统计开始时间
  	 * count 为 统计的帧数
  	 */
        public RendererRunnable(SurfaceHolder holder) {
            this.holder = holder;
            this.lock = new Object();
            stop = false;
            terminate = false;
            srcRect = new Rect();
            dstRect = new Rect();
            if (Debug.DEBUG_PERFORMACE) {
                start = SystemClock.elapsedRealtime();
                count = 0;
            }
        }

  	/* 渲染类停止工作，等渲染线程结束后返回。*/
        public void stop() {
            /* must wait here */
            stop = true;
            render();
            synchronized (this) {
                // The check and the wait sit inside the same monitor that run's notify needs. The
                // notify can therefore only happen after this thread is already waiting, or the
                // check sees terminate already true and returns.
                if (!terminate) {
                    try {
						wait();
					} catch (InterruptedException e) {
					}
                }
            }
        }
  
  	/* 获取渲染类停止参数 */
        public boolean isStop() {
        	return stop;
        }
  	/* 唤醒等待 lock 的线程 */
        public void render() {
            synchronized (lock) {
                lock.notify();
            }
        }

    /*  渲染循环：把模拟器画面绘制到位图，缩放到画布上，
     *  再绘制按钮，最后 holder.unlockCanvasAndPost(canvas) 显示
     */
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
            while (!stop) {
                if (Debug.DEBUG_PERFORMACE) {
                    // fps is reported every 21 frames. For example, 21 frames over 700 ms gives 21
                    // × 1000 / 700 = 30.
                    if (count > 20) {
                        long current = SystemClock.elapsedRealtime();
                        long fps = count * 1000 / (current - start);
                        Log.d(TAG, "fps " + fps);
                        start = current;
                        count = 0;
                    }
                    count++;
                }

                Canvas canvas = null;
                // lockCanvas is retried until it yields a canvas or stop is set. A null canvas
                // past this point therefore means the loop is ending.
                while (true) {
                    canvas = holder.lockCanvas();
                    if (canvas != null || stop) {
                        break;
                    }
                }

                if (canvas != null && mBitmap != null && !mBitmap.isRecycled()) {
                    if (Debug.DEBUG_PERFORMACE) {
                        long current = SystemClock.elapsedRealtime();
                        // In debug mode, frames are held at least 50 ms apart; if 30 ms have
                        // passed, the thread sleeps 20 ms.
                        if (current - last < 50) {
                            try {
                                Thread.sleep(50 - (current - last));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        last = current;
                    }
                    /* 将模拟器实际绘制的内容存储到位图中 */
                    mEngine.render(mBitmap, false);
                    /* 绘制内容为需要显示的内容 */
                    srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                    dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
                    // The frame is stretched to fill the whole canvas without keeping its aspect
                    // ratio. The buttons are drawn afterwards so they appear on top.
                    canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
                    
                    /* 绘制按钮 */
                    mRocker.draw(canvas);
                    
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // This wakes a thread blocked in stop(), which is what lets surfaceChanged and
            // surfaceDestroyed continue.
            terminate = true;
            synchronized (this) {
                notify();
            }
            Log.i(TAG, "render thread terminate");
        }
    }

}
