/*
 * Robolectric tests of the Weibo sign-in path through Main. Choosing the menu item starts an
 * activity for a result, and a result carrying token extras is fed back. The kept token can then
 * be read through another helper. A second test checks that an expired or empty token is refused
 * and that nothing is stored then.
 */
package com.privanex.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.telsavo.dianjing.Main;
import com.telsavo.super_shengui4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class WeiboHelperTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly set up activity.
     */
    private final Main main = Robolectric.buildActivity(Main.class).setup().get();

    /**
     * expiresIn is in seconds, as text: "86400" is one day ahead, and "-60" is one minute in the
     * past.
     */
    private static Bundle token(String token, String expiresIn) {
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("expires_in", expiresIn);
        return values;
    }

    @Test
    public void signInFromTheMenuKeepsTheToken() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem item = menu.getItem(0);
        assertEquals(main.getString(R.string.weibo_share), item.getTitle().toString());

        main.onOptionsItemSelected(item);
        // Robolectric records the started intent instead of launching it; the sign-in request is
        // read back here.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNotNull(request);
        // receiveResult goes through Main.onActivityResult to the helper, whose listener keeps the
        // token from these extras.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(token("2.00token", "86400")));

        // This helper has a null listener but reads the same stored token.
        assertEquals("2.00token", WeiboHelper.getDefaultWeiboHelper(main, null).readLocalAccessToken().getToken());
    }

    @Test
    public void expiredOrEmptyTokenIsRefused() {
        WeiboHelper helper = WeiboHelper.getDefaultWeiboHelper(main, null);

        // "-60" puts the expiry one minute before now, so the token is refused and null comes
        // back.
        assertNull(helper.keepTokenFromBundle(token("2.00token", "-60")));
        assertNull(helper.keepTokenFromBundle(token("", "86400")));
        // Neither refused token was stored, so nothing can be read.
        assertNull(helper.readLocalAccessToken());
    }
}
