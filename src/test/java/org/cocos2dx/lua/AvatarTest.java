/*
 * Drives the avatar change that Lua starts with editAvater. The steps are a permission request,
 * then a chooser dialog with album, camera and cancel buttons, then pick and crop activities
 * played back as ShadowActivity results. Last comes an upload to the server, whose stored file
 * name is passed to Lua. Each test first denies the launch's own request, because the activity
 * asks one thing at a time; answerPermissions then answers the avatar's request. Outcomes are read
 * from the latest toast and from Cocos2dxLuaJavaBridge.RECEIVED, and downloadAvatar is checked by
 * the file it writes at the saved path.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.midedor.sdk.v20.AvatarCenter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import standin.GameServer;
import sylerix.zjh.luaj.LuaJavaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LEGACY graphics decode and encode real PNG pixels in plain Java, on x86 and Arm alike
 * (the native graphics runtime at hand has no Linux Arm library).
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AvatarTest extends GameTest {

    /**
     * With uid=7, the stored name starts with "7_"; the upload URL without a uid gets a failing
     * reply.
     */
    private static final String UPLOAD = GameServer.HOST + "/avatar/upload?uid=7";

    /** The player first answers the launch's phone-state request: the activity asks one thing at a time. */
    @Before
    public void answerTheLaunchRequest() {
        answerPermissions(false);
    }

    /** Lua asks for a new avatar and the player taps a button of the chooser. */
    private void choose(String uploadUrl, int luaFunc, String button) {
        // Only the upload URL and the Lua function vary; the other arguments are passed as they
        // stand.
        LuaJavaBridge.editAvater(1, 0, "", uploadUrl, luaFunc);
        // Idling the main looper lets the chooser dialog show before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        showingDialog().findViewById(id(button)).performClick();
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Plays the crop app: writes a picture where the crop intent asks, then hands back its result. */
    private void crop(ShadowActivity.IntentForResult crop, int rgb) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The file named by the crop intent's EXTRA_OUTPUT is where the app reads the cropped
        // picture.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(out, rgb);
        // receiveResult matches the intent to its pending request, so the app gets the crop's own
        // request code.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private static void write(File file, int rgb) throws Exception {
        // A 100 by 100 picture in one colour, so any pixel read later shows whether the upload
        // kept the image intact.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // mkdirs creates the output directory in case the app has not made it.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    @Test
    public void albumPickIsCroppedUploadedAndItsStoredNameGoesToLua() throws Exception {
        LuaJavaBridge.editAvater(1, 0, "", UPLOAD, 11);
        shadowOf(Looper.getMainLooper()).idle();
        // This answers the avatar's own permission request; granting it shows the chooser.
        answerPermissions(true);
        showingDialog().findViewById(id("avatar_album")).performClick();
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked uri comes back as the result's data, and the app must start a crop on that
        // same uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = started();
        assertEquals(picked, crop.intent.getData());
        crop(crop, 0x2E7D32);

        // The upload runs in the background, so the test waits for Lua to hear its result.
        await(() -> !Cocos2dxLuaJavaBridge.RECEIVED.isEmpty());
        String entry = Cocos2dxLuaJavaBridge.RECEIVED.get(0);
        // The entry has the form "11=" followed by the stored name, which starts with "7_" and
        // ends with ".png".
        assertTrue(entry, entry.startsWith("11=7_") && entry.endsWith(".png"));
        // substring(3) drops the "11=" prefix, leaving the stored name to fetch from the server.
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.file("/avatar/" + entry.substring(3))));
        assertEquals(100, stored.getWidth());
        // Masking with 0xFFFFFF drops the alpha byte so the colour can be compared with the one
        // written.
        assertEquals(0x2E7D32, stored.getRGB(50, 50) & 0xFFFFFF);
        assertEquals("修改头像成功！", ShadowToast.getTextOfLatestToast());
        // The temporary crop file is deleted once the upload finishes.
        assertFalse(AvatarCenter.PHOTO_CROP_TEMP_FILE.exists());

        // a reply without ret "0" (no uid: "1002") is a failure, and Lua hears nothing
        choose(GameServer.HOST + "/avatar/upload", 12, "avatar_album");
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(started(), 0x2E7D32);
        await(() -> "修改头像失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Still one entry: the failed upload sent nothing to Lua.
        assertEquals(1, Cocos2dxLuaJavaBridge.RECEIVED.size());
    }

    @Test
    public void refusalCancelsAndFailuresGiveTheirToasts() throws Exception {
        LuaJavaBridge.editAvater(1, 0, "", UPLOAD, 13);
        shadowOf(Looper.getMainLooper()).idle();
        // Denying the permission ends the change with a toast and no chooser.
        answerPermissions(false);
        assertEquals("修改头像失败！请开启相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(showingDialog());

        LuaJavaBridge.editAvater(1, 0, "", UPLOAD, 13);
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions(true);
        showingDialog().findViewById(id("avatar_cancel")).performClick();
        assertEquals("修改头像已取消！", ShadowToast.getTextOfLatestToast());

        // The toast log is reset so the next check cannot pass on a toast left by the previous
        // step.
        ShadowToast.reset();
        choose(UPLOAD, 13, "avatar_album");
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("修改头像已取消！", ShadowToast.getTextOfLatestToast());

        // a pick whose crop is abandoned leaves no crop file: a cancel too
        ShadowToast.reset();
        choose(UPLOAD, 13, "avatar_album");
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        // The crop is cancelled after a successful pick, so no crop file exists, and that also
        // counts as a cancel.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("修改头像已取消！", ShadowToast.getTextOfLatestToast());

        // the camera needs mounted storage (Robolectric's starts unmounted)
        choose(UPLOAD, 13, "avatar_camera");
        assertEquals("修改头像失败！", ShadowToast.getTextOfLatestToast());
        // None of these outcomes sent anything to Lua.
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.isEmpty());
    }

    @Test
    public void downloadedAvatarLandsAtTheSavedPath() throws Exception {
        File target = new File(app.getFilesDir(), "head_3.png");
        LuaJavaBridge.saveAvaterPath(target.getPath());
        LuaJavaBridge.downloadAvatar(3, 1, GameServer.HOST + "/avatar/default.png", 14);
        // Success is reported to function 14 at once, before the file is written, so the file is
        // awaited below.
        assertEquals("14=success", Cocos2dxLuaJavaBridge.RECEIVED.get(0));
        await(() -> target.length() > 0);
        BufferedImage saved = ImageIO.read(target);
        // The served default image is 64 pixels wide and one colour, checked at a single pixel.
        assertEquals(64, saved.getWidth());
        assertEquals(0xF9A825, saved.getRGB(10, 10) & 0xFFFFFF);
    }

    @Test
    public void aPickWhoseCropCannotStartFailsTheChange() throws Exception {
        LuaJavaBridge.editAvater(1, 0, "", UPLOAD, 15);
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions(true);
        showingDialog().findViewById(id("avatar_album")).performClick();
        // With checkActivities(true), starting an intent that nothing resolves throws, so the crop
        // cannot start and the change fails.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertEquals("修改头像失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.isEmpty());
    }
}
