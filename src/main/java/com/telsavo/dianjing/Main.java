/*
 * Starts the game and links it to Weibo sign-in. onCreate fills the shared display metrics,
 * inflates the layout, creates the Engine and hands it to the GMSurface. It also builds a Weibo
 * helper whose sign-in result is kept as a token. The single menu item starts sign-in, activity
 * results go on to the helper, and destroying the activity stops the engine.
 */
package com.telsavo.dianjing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.privanex.weibo.WeiboHelper;
import com.telsavo.media.GMSurface;
import com.telsavo.simulator.Engine;
import com.telsavo.super_shengui4.R;
import com.weibo.sdk.android.WeiboAuthListener;

/* 启动界面：全屏显示游戏 */
public class Main extends Activity {
    /**
     * Filled from the display in onCreate, before the surface builds any control.
     */
    public static DisplayMetrics dm = new DisplayMetrics();

    /**
     * The Screen test helper reads this field by reflection under the name mEngine, so renaming it
     * breaks the tests.
     */
    private Engine mEngine;
    private WeiboHelper mWeiboHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the views built from the layout would see empty
        // metrics.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(R.layout.main);

        mEngine = new Engine(this);
        ((GMSurface) findViewById(R.id.gmsurface)).setEngine(mEngine);

        // The listener reads the mWeiboHelper field when onComplete runs, not while this line is
        // building the helper.
        mWeiboHelper = WeiboHelper.getDefaultWeiboHelper(this, new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                mWeiboHelper.keepTokenFromBundle(values);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only one item is added, so onOptionsItemSelected does not check which item was chosen.
        menu.add(R.string.weibo_share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mWeiboHelper.authorize();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to the helper, so it can pick out the result of its own sign-in
        // request.
        mWeiboHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped before the activity is torn down.
        mEngine.stop();
        super.onDestroy();
    }
}
