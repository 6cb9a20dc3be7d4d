/*
 * Tests uploading a config saved on the configs screen, using the shared helpers and static state
 * of ConfigsActivityTest. It saves "Gamma" with two preview values set, then picks the Upload item
 * on the config's row. The intent that item starts is replayed into a real UploadConfigActivity.
 * The upload is pressed twice: once with nothing listening, and once with UploadServer on the port
 * of the upload_url string. The test then checks the uploaded flag and the XML file the server
 * stored.
 */
package fendania.vizclock;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import fendania.vizclock.Wallpaper.PreviewPreferences;
import server.UploadServer;
import shadows.ShadowGLSurfaceView;

import static fendania.vizclock.ConfigsActivityTest.choose;
import static fendania.vizclock.ConfigsActivityTest.message;
import static fendania.vizclock.ConfigsActivityTest.save;
import static fendania.vizclock.ConfigsActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A config saved on the configs screen is uploaded from its row's Upload item to the stand-in
 * config server, started at the address of the upload_url setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadConfigActivityTest {

    /**
     * Both controllers are built by the test and torn down in tearDown, upload activity first.
     */
    private ActivityController<ConfigsActivity> configs;
    private ActivityController<UploadConfigActivity> upload;

    @Before
    public void setUp() throws Exception {
        // Uses the reset of ConfigsActivityTest, whose save, choose, message and waitUntil helpers
        // this test also relies on, before any activity is built.
        ConfigsActivityTest.reset();
    }

    @After
    public void tearDown() {
        upload.pause().stop().destroy();
        configs.pause().stop().destroy();
        ShadowGLSurfaceView.stopAll();
    }

    @Test
    public void uploadFailsWhileTheServerIsDownThenStoresTheConfig() throws Exception {
        configs = Robolectric.buildActivity(ConfigsActivity.class).setup();
        // Set before save so the saved config carries them; the uploaded XML is later checked for
        // iBarWidth 7.
        PreviewPreferences.iBarWidth = 7;
        PreviewPreferences.bRotate = true;
        save(configs.get(), "Gamma", "Gus", "third");
        // Row 0 is Gamma, the only config saved in this test.
        choose(configs.get(), 0, R.id.configMenuUpload);
        // Robolectric records the activity start instead of launching it, so the recorded intent
        // is fed to a new controller.
        Intent intent = shadowOf(configs.get()).getNextStartedActivity();
        upload = Robolectric.buildActivity(UploadConfigActivity.class, intent).setup();
        final UploadConfigActivity activity = upload.get();
        assertEquals("Gus", ((TextView) activity.findViewById(R.id.tvUploadConfigCreator)).getText().toString());
        final TextView status = activity.findViewById(R.id.tvUploadStatus);

        activity.findViewById(R.id.btnUploadConfig).performClick();
        // The upload runs off the click, so the status text is polled until it reads
        // upload_failed.
        waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.upload_failed)));
        assertTrue(message().startsWith("Gamma could not be uploaded"));
        assertFalse(ConfigData.getConfigByName("Gamma").isUploaded());

        // The server writes each received config into this folder under the cache dir.
        File folder = new File(activity.getCacheDir(), "uploads");
        // The port comes from the app's own upload_url, so the activity's request reaches this
        // server without any change to the URL.
        HttpServer server = UploadServer.start(Uri.parse(activity.getString(R.string.upload_url)).getPort(), folder);
        try {
            activity.findViewById(R.id.btnUploadConfig).performClick();
            waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.upload_done)));
        } finally {
            // Stopped in finally so a timed-out wait does not leave the port bound for later
            // tests.
            server.stop(0);
        }
        ConfigModel gamma = ConfigData.getConfigByName("Gamma");
        assertTrue(gamma.isUploaded());
        // The server stores the upload as "<name>.xml", here Gamma.xml.
        String xml = new String(Files.readAllBytes(new File(folder, "Gamma.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<int name=\"iBarWidth\" value=\"7\" />"));
        // Every non-String preference must appear by its toString form, e.g. iBarWidth 7 gives
        // name="iBarWidth" value="7"; String values are not matched.
        for (Map.Entry<String, Object> value : ConfigData.getPreferenceValues(gamma).entrySet()) {
            if (!(value.getValue() instanceof String)) {
                assertTrue(value.getKey(), xml.contains("name=\"" + value.getKey() + "\" value=\"" + value.getValue() + "\""));
            }
        }
    }
}
