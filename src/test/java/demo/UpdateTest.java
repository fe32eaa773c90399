/*
 * Robolectric tests of the app update path against a local UpdateServer, which serves files from
 * the temporary root, one folder per host name. Before each test a freshly signed package is built
 * and its certificate is registered as the installed app's signature. Then the server starts and
 * external storage is pointed at a shared folder with any earlier download removed. Each test
 * starts a check from the launcher, from UpdateManagerMag directly or from the settings row's
 * software update entry. It waits for the named worker threads with await(), then checks dialog
 * texts, the downloaded bytes and the install intent.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private UpdateServer server;
    private byte[] apk;

    @Before
    public void startServer() throws Exception {
        // Built before the server starts; it also sets the installed package's signature, which
        // the update check compares against.
        apk = signedPackage();
        server = new UpdateServer(root.getRoot(), 80);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one folder for every test: FileProvider keeps the roots it first saw
        File external = new File("target/external").getAbsoluteFile();
        // Deleting the earlier download means the exists() checks below reflect only this test.
        new File(external, "download/lintv.apk").delete();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A package signed with the build's stand-in key, which the installed app here is signed with
     * too, as on a device.
     */
    private byte[] signedPackage() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Reads the "stub" key entry from the PKCS12 store named by the trust-store system
        // property.
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, "changeit".toCharArray());
        }
        Certificate[] chain = store.getCertificateChain("stub");
        // The first certificate of the chain becomes the installed app's signature, so a package
        // signed with the same key matches it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.lintv")
                .signatures = new Signature[]{new Signature(chain[0].getEncoded())};
        // A zip with a single classes.dex entry of 5000 filler bytes. What matters to the check is
        // the signature that JarSigner adds, not the content.
        File unsigned = root.newFile("unsigned.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] code = new byte[5000];
            Arrays.fill(code, (byte) 7);
            zip.write(code);
        }
        JarSigner signer = new JarSigner.Builder((PrivateKey) store.getKey("stub", "changeit".toCharArray()),
                CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain))).build();
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(unsigned)) {
            signer.sign(zip, signed);
        }
        return signed.toByteArray();
    }

    /**
     * Writes an update description into root/<host>/linTv next to the package. Its url uses the
     * same host and path, so the download is served from that folder. The description text is what
     * the dialogs are checked for, and isEnableReg is passed through unchanged.
     */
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
        // Joins every live thread whose class name ends with the given name, for up to 10 seconds
        // each. A thread that has already ended is no longer listed and is skipped. The idle then
        // runs what the threads posted to the main looper.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith(threadClass)) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the offer dialog shows the served description and the progress reaches 100%. The
     * saved file must equal the served package byte for byte. The install intent must be
     * ACTION_VIEW with a content URI through the app's file provider and the package MIME type.
     */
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
        // The launcher's start check reads version.xml, and 9.0.0 is newer than the installed
        // version, so an upgrade is offered.
        serve("update1.example", "version.xml", "9.0.0", "disenable");
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        await("checkApkThread");
        // Lets the launcher's delayed look at the check result run so the offer dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertDownloadedAndInstalled(main);
    }

    @Test
    public void checkSkipsIgnoredVersionFallsBackToNextHostAndReadsRegistration() throws Exception {
        // The launcher's own start check runs and is waited out before anything is served, so it
        // finds nothing and shows no dialog.
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        await("checkApkThread");
        serve("update1.example", "version.xml", "9.0.0", "enable");
        // The newer version is marked ignored, so no upgrade is offered, yet the registration flag
        // is still read from the file.
        main.setIgnoreUpdateAppVersionMag("9.0.0");
        UpdateManagerMag manager = new UpdateManagerMag(main);
        manager.checkApk();
        await("checkApkThread");
        assertFalse(manager.isEnableToUpgrade());
        assertEquals("enable", manager.isEnableOnlineRegistration());

        // With the first host's version.xml gone, the next check falls back to update2.example,
        // finds 9.1.0 and reads "force" from it.
        new File(root.getRoot(), "update1.example/linTv/version.xml").delete();
        serve("update2.example", "version.xml", "9.1.0", "force");
        manager.checkApk();
        await("checkApkThread");
        assertTrue(manager.isEnableToUpgrade());
        assertEquals("force", manager.isEnableOnlineRegistration());
    }

    @Test
    public void softwareUpdateRowDownloadsNewerVersion() throws Exception {
        // The settings row's check reads TestVersion.xml instead, with an empty registration flag.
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

        // after back closed its dialog, the same manager's next update downloads whole and installs
        UpdateManagerMag manager = new UpdateManagerMag(settings);
        // Two rounds show that the manager offers, downloads and installs again after back has
        // closed its previous dialog.
        for (int i = 0; i < 2; i++) {
            manager.checkIsNewVersionApk();
            await("checkIsNewVersionApkThread");
            await("downloadApkThread");
            assertEquals("application/vnd.android.package-archive", shadowOf(settings).getNextStartedActivity().getType());
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }

        // a package that is not signed with the app's key is not offered for install
        apk = "not a package".getBytes();
        // The served package is replaced with unsigned bytes. The download runs, but the progress
        // line shows the signature message, no install is started and the downloaded file is
        // deleted.
        serve("update1.example", "TestVersion.xml", "9.0.0", "");
        settings.findViewById(R.id.softUpdate).performClick();
        await("checkIsNewVersionApkThread");
        await("downloadApkThread");
        assertEquals("The update is not signed by this app.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progressTv)).getText().toString());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/lintv.apk").exists());
    }

    @Test
    public void softwareUpdateRowSaysLatestForSameVersion() throws Exception {
        // Serving the installed version itself makes the row answer that the current version is
        // the latest. No download is started, so no install intent follows.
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
