package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.UpdateManagerMag;
import demo.stbemu.ui.ByWebViewActivity;
import demo.stbemu.ui.SettingMainActivityMag;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private UpdateServer server;
    private final byte[] apk = new byte[5000];

    @Before
    public void startServer() throws Exception {
        Arrays.fill(apk, (byte) 7);
        server = new UpdateServer(root.getRoot(), 80);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one folder for every test: FileProvider keeps the roots it first saw
        File external = new File("target/external").getAbsoluteFile();
        new File(external, "download/lintv.apk").delete();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void serve(String host, String file, String version, String isEnableReg) throws Exception {
        File dir = new File(root.getRoot(), host + "/linTv");
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), ("<update><version>" + version + "</version><name>lintv.apk</name>"
                + "<url>http://" + host + "/linTv/lintv.apk</url><description>New portal list</description>"
                + "<isEnableReg>" + isEnableReg + "</isEnableReg></update>").getBytes());
        Files.write(new File(dir, "lintv.apk").toPath(), apk);
    }

    /** Waits for the update manager's threads of that name to end, then runs what they posted. */
    private static void await(String threadClass) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith(threadClass)) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDownloadedAndInstalled(ByWebViewActivity main) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New portal list", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        await("downloadApkThread");
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progressTv)).getText().toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "download/lintv.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.lintv.fileProvider/download/lintv.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void startOffersNewerVersionDownloadsAndInstalls() throws Exception {
        serve("update1.example", "version.xml", "9.0.0", "disenable");
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        await("checkApkThread");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertDownloadedAndInstalled(main);
    }

    @Test
    public void checkSkipsIgnoredVersionFallsBackToNextHostAndReadsRegistration() throws Exception {
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        await("checkApkThread");
        serve("update1.example", "version.xml", "9.0.0", "enable");
        main.setIgnoreUpdateAppVersionMag("9.0.0");
        UpdateManagerMag manager = new UpdateManagerMag(main);
        manager.checkApk();
        await("checkApkThread");
        assertFalse(manager.isEnableToUpgrade());
        assertEquals("enable", manager.isEnableOnlineRegistration());

        new File(root.getRoot(), "update1.example/linTv/version.xml").delete();
        serve("update2.example", "version.xml", "9.1.0", "force");
        manager.checkApk();
        await("checkApkThread");
        assertTrue(manager.isEnableToUpgrade());
        assertEquals("force", manager.isEnableOnlineRegistration());
    }

    @Test
    public void softwareUpdateRowDownloadsNewerVersion() throws Exception {
        serve("update1.example", "TestVersion.xml", "9.0.0", "");
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        SettingMainActivityMag settings = Robolectric.buildActivity(SettingMainActivityMag.class).setup().get();
        settings.findViewById(R.id.softUpdate).performClick();
        await("checkIsNewVersionApkThread");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New portal list", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        await("downloadApkThread");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/lintv.apk").exists());
        assertEquals("application/vnd.android.package-archive", shadowOf(settings).getNextStartedActivity().getType());
    }

    @Test
    public void softwareUpdateRowSaysLatestForSameVersion() throws Exception {
        serve("update1.example", "TestVersion.xml", Xtv.AppVersionMag, "");
        Robolectric.buildActivity(ByWebViewActivity.class).setup();
        SettingMainActivityMag settings = Robolectric.buildActivity(SettingMainActivityMag.class).setup().get();
        settings.findViewById(R.id.softUpdate).performClick();
        await("checkIsNewVersionApkThread");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Current Version is Latest.", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        await("downloadApkThread");
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }
}
