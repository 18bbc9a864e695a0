/*
 * Signs in through AccountTestSupport, opens MainActivity and switches to the Account tab. It then
 * waits until the head-icon view holds a bitmap 64 pixels wide, which tells the server's picture
 * apart from the default avatar. waitFor polls because the image arrives asynchronously.
 */
package com.ximalaya.ting.android.framework.manager;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;

/** J34: ImageManager puts the signed-in user's avatar from the server on the Account tab. */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void accountTabShowsTheServedAvatar() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_tab_account);
        final ImageView avatar = (ImageView) main.findViewById(R.id.iv_head_icon);
        // the server's pictures are 64 pixels square, the default avatar 48
        waitFor(() -> {
            Drawable d = avatar.getDrawable();
            // Any other drawable, or a bitmap of a different width, keeps waitFor polling.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });
    }
}
