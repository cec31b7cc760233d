/*
 * Checks that each launch shows the splash image named by the stored preference, while the
 * launch's request to /splash/config decides which image the next launch shows. Each test reads
 * three things: the preference that holds the recorded name, the top child of the content view,
 * and the server's request counts. The @After hook puts the server back to splash_1.png with no
 * custom reply, so later tests start from the same downloaded image.
 */
package cn.midedor.core.splash;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.midedor.core.utils.PreferenceUtils;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends GameTest {

    @After
    public void restoreSplash() {
        server.setSplash("splash_1.png");
        server.setSplashReply(null);
    }

    /** The splash view: the image laid last over the launched activity's content. */
    private static ImageView splash(AppActivity launched) {
        // The splash must be the last child of android.R.id.content. Any view laid over it
        // afterwards would be returned here instead, and the cast would fail.
        ViewGroup content = launched.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return (ImageView) last;
    }

    private static int shown(AppActivity launched) {
        // Only the top-left pixel is read, so the images the test tells apart must differ at that
        // pixel.
        return ((BitmapDrawable) splash(launched).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static String pref() {
        return PreferenceUtils.getPrefString("splash", "xt_splash");
    }

    @Test
    public void theImageTheServerNamesShowsFromTheNextLaunch() throws Exception {
        // first launch: the bundled image, while the server's new one is downloaded and recorded
        int bundled = app.getResources().getIdentifier("xt_splash", "drawable", app.getPackageName());
        assertEquals(bundled, shadowOf(splash(activity).getDrawable()).getCreatedFromResId());
        // The name is recorded only after the download, so waiting for it means the next launch
        // can find the downloaded file.
        await(() -> "splash_1.png".equals(pref()));

        // next launch: the downloaded image (the stand-in's splash_1.png is plain 0x0D47A1)
        final int checks = requests("/splash/config");
        assertEquals(0xFF0D47A1, shown(Robolectric.buildActivity(AppActivity.class).setup().get()));
        await(() -> requests("/splash/config") > checks);
        // The extra 300 ms lets the reply to that check be handled before the server's splash name
        // is changed.
        idleFor(300);

        // the same name was left as it is; the name xt_splash.jpg switches back to the bundled image
        server.setSplash("xt_splash.jpg");
        // This launch still shows the downloaded image, because the new name only takes effect on
        // the launch after its reply is recorded.
        assertEquals(0xFF0D47A1, shown(Robolectric.buildActivity(AppActivity.class).setup().get()));
        // The preference records the name without its extension, the same name the bundled
        // drawable has.
        await(() -> "xt_splash".equals(pref()));
        final int lastChecks = requests("/splash/config");
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(bundled, shadowOf(splash(next).getDrawable()).getCreatedFromResId());
        // this launch's check is answered before the stand-in is set back
        await(() -> requests("/splash/config") > lastChecks);
        idleFor(300);
    }

    @Test
    public void aCheckReplyThatNamesNoImageKeepsTheImage() throws Exception {
        await(() -> "splash_1.png".equals(pref()));
        // an uncaught exception on any thread ends the app on a phone
        final List<Throwable> crashes = new ArrayList<>();
        // The previous handler is kept so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread are collected here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The reply carries ret "1" and no image name, so the recorded name must stay
            // splash_1.png.
            server.setSplashReply("{\"ret\":\"1\",\"msg\":\"no splash\"}");
            final int checks = requests("/splash/config");
            assertEquals(0xFF0D47A1, shown(Robolectric.buildActivity(AppActivity.class).setup().get()));
            await(() -> requests("/splash/config") > checks);
            idleFor(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list makes a failure print every collected throwable.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertEquals("splash_1.png", pref());
    }
}
