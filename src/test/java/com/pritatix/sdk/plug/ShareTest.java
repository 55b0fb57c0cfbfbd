/*
 * Robolectric tests of sharing through the LtshareSocial plug-in: text from GameActivity's share
 * control, local photo and video files, and a photo fetched over HTTP first. They also check the
 * status answered for each kind of bad input and for a social plug that is not integrated. A
 * successful share starts an ACTION_CHOOSER wrapping the send intent, which PlugHost.nextStarted
 * pulls from the activity. Callback answers are JSON strings gathered in PlugHost.Results or shown
 * as a toast.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 2: share(type, content, cb) through the LtshareSocial plug-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void restore() {
        PlugHost.restore();
    }

    /** GameActivity's share control shares the typed text through the system chooser. */
    @Test
    public void shareTextFromGameActivity() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        ((EditText) activity.findViewById(ResUtil.getId(activity, "game_filter_text"))).setText("一起来玩");
        // Clicking game_share shares whatever was typed into game_filter_text. The started intent
        // is a chooser whose EXTRA_INTENT holds the actual text/plain send.
        activity.findViewById(ResUtil.getId(activity, "game_share")).performClick();
        Intent chooser = PlugHost.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("一起来玩", send.getStringExtra(Intent.EXTRA_TEXT));
        // GameActivity shows the share callback's JSON as a toast, so the toast text is the plug's
        // answer, with status 1 for success.
        assertEquals("{\"message\":\"分享成功\",\"status\":\"1\"}", ShadowToast.getTextOfLatestToast());
    }

    /** Local photo and video go out as content URIs of the share provider; a net photo is downloaded from the stand-in first. */
    @Test
    public void photoVideoAndNetPhoto() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        // Three bytes are enough, because the photo share only needs an existing path under
        // getFilesDir, which the share provider maps to a content URI.
        File photo = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        PlugHost.Results<String> shared = new PlugHost.Results<>();
        PritatixSDK.getInstance().share("Ltshare", "{\"type\":\"photo\",\"photoUri\":\"" + photo.getPath() + "\",\"description\":\"看图\"}", shared);
        assertEquals("1", new JSONObject(shared.first()).getString("status"));
        Intent chooser = PlugHost.nextStarted(activity);
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The raw path is not sent. The file under getFilesDir appears as the provider's authority
        // followed by files/shot.png, and the chooser carries FLAG_GRANT_READ_URI_PERMISSION so
        // the receiving app can read the URI.
        assertEquals("content://com.lorvario.dungeon.mm.pritatix.ltshare.fileprovider/files/shot.png", uri.toString());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        PritatixSDK.getInstance().share("Ltshare", "{\"type\":\"video\",\"videoUri\":\"" + photo.getPath() + "\"}", shared);
        assertEquals("1", new JSONObject(shared.await(2)).getString("status"));
        assertEquals("video/*", ((Intent) PlugHost.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The net photo is downloaded first and saved under pritatixSdk/image/ in the files
        // directory. Its file name is not fixed, so only the prefix of the content URI is checked.
        PritatixSDK.getInstance().share("Ltshare", "{\"type\":\"netPhoto\",\"photoUri\":\"http://127.0.0.1:18080/res/share.png?w=32&h=32\"}", shared);
        assertEquals("{\"message\":\"图片分享成功\",\"status\":\"1\"}", shared.await(3));
        Uri net = ((Intent) PlugHost.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(net.toString().startsWith("content://com.lorvario.dungeon.mm.pritatix.ltshare.fileprovider/files/pritatixSdk/image/"));
    }

    /** Each kind of bad input answers its own status; a social plug the package lacks answers 10. */
    @Test
    public void badInputAndMissingPlug() throws Exception {
        PlugHost.initSdk();
        // Answers arrive in completion order, not call order: the download failure for none.txt is
        // asynchronous, so it comes sixth, after the weChat answer from the fifth call.
        PlugHost.Results<String> r = new PlugHost.Results<>();
        PritatixSDK.getInstance().share("Ltshare", "[1,2]", r);
        PritatixSDK.getInstance().share("Ltshare", "{\"title\":\"no type\"}", r);
        PritatixSDK.getInstance().share("Ltshare", "{\"type\":\"photo\"}", r);
        PritatixSDK.getInstance().share("Ltshare", "{\"type\":\"video\",\"videoUri\":\"/no/such.mp4\"}", r);
        PritatixSDK.getInstance().share("Ltshare", "{\"type\":\"netPhoto\",\"photoUri\":\"http://127.0.0.1:18080/res/none.txt\"}", r);
        PritatixSDK.getInstance().share("weChat", "{\"type\":\"text\"}", r);
        // Status by input: a JSON array gives 2, an object without type 3, a photo without
        // photoUri 4, and a video path that does not exist 5. A failed download also answers 5,
        // with its own message.
        assertEquals("2", new JSONObject(r.await(1)).getString("status"));
        assertEquals("3", new JSONObject(r.await(2)).getString("status"));
        assertEquals("4", new JSONObject(r.await(3)).getString("status"));
        assertEquals("5", new JSONObject(r.await(4)).getString("status"));
        // weChat has no plug in this package, so share answers status 10 straight away.
        assertEquals("{\"status\":\"10\",\"message\":\"未集成该分享插件\"}", r.await(5));
        assertEquals("{\"message\":\"下载图片失败\",\"status\":\"5\"}", r.await(6));
    }
}
