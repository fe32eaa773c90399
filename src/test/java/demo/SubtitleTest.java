/*
 * Robolectric tests of subtitle features, run against a local SubtitleServer that each test starts
 * on port 443 with one API key, one user allowed 5 downloads and three subtitles. The server is
 * stopped afterwards. Sign-in and sign-out run through the dialog of the subtitle settings screen,
 * on a thread of their own, so tests poll with until() while draining the main looper. Other tests
 * cover clearing the subtitle cache and the subtitles client used directly: login, formats,
 * languages, search, download, account information, logout and mapping language codes to names.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.ui.ByWebViewActivity;
import demo.stbemu.ui.settingSubtitle;
import demo.subtitle.subtitles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    /**
     * Two cues, used both as the file the server hands out and as the content expected back from a
     * download and written into cache files.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nWake up, Neo.\n\n2\n00:00:03,000 --> 00:00:04,000\nFollow the white rabbit.\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SubtitleServer server;
    /**
     * File id that the server assigned to the English subtitle, compared later with the id a
     * search returns.
     */
    private String matrixEn;

    @Before
    public void startServer() throws Exception {
        server = new SubtitleServer(System.getProperty("javax.net.ssl.trustStore"), 443);
        server.addApiKey("key-1");
        server.addUser("alice", "secret", 5);
        matrixEn = server.addSubtitle("The.Matrix.1999.1080p", "en", "matrix.en.srt", SRT);
        server.addSubtitle("The.Matrix.1999.720p", "fr", "matrix.fr.srt", "1\n00:00:01,000 --> 00:00:02,000\nRéveille-toi.\n");
        server.addSubtitle("Heat.1995", "en", "heat.en.srt", "1\n00:00:01,000 --> 00:00:02,000\nHeat.\n");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the sign-in thread to reach that state, then runs what it posted to the screen. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds. Each round idles the main
        // looper so that results the sign-in thread posted are applied. It does not fail on
        // timeout; the assertions that follow do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the sign-in dialog from the subtitle settings, types the account and presses the button. */
    private Dialog signIn(settingSubtitle screen, String user, String password, String apiKey) {
        screen.findViewById(R.id.sign_view).performClick();
        // Relies on the sign-in dialog being the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_id)).setText(user);
        ((EditText) dialog.findViewById(R.id.user_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.user_apikey)).setText(apiKey);
        // When an account is already signed in, the same button signs out, since its label reads
        // "Sign out" by then.
        dialog.findViewById(R.id.button_sign_in).performClick();
        return dialog;
    }

    @Test
    public void signInAndOutFromSubtitleSettings() throws Exception {
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        settingSubtitle screen = Robolectric.buildActivity(settingSubtitle.class).setup().get();
        Dialog dialog = signIn(screen, "alice", "secret", "key-1");
        // The stored login flag is the condition, so waiting ends once the thread has saved the
        // account.
        until(main::readSubtitleAccountLoginSavedMag);
        assertEquals("Signed in.", text(dialog, R.id.sign_information_t));
        assertEquals("Sign out", text(dialog, R.id.button_sign_in));
        assertTrue(main.readSubtitleAccountLoginSavedMag());
        assertEquals("key-1", main.readSubtitleApiKeyMag());
        // After cancel the settings row itself shows "Sign out".
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals("Sign out", ((TextView) screen.findViewById(R.id.sign_in_tv)).getText().toString());

        Dialog signOut = signIn(screen, "alice", "secret", "key-1");
        // Signing out clears the stored password to an empty string but keeps the user id.
        until(() -> !main.readSubtitleAccountLoginSavedMag());
        assertEquals("Sign in", text(signOut, R.id.button_sign_in));
        assertEquals("", main.readSubtitleUserPasswordMag());
        assertEquals("alice", main.readSubtitleUserIdMag());
    }

    @Test
    public void wrongPasswordOrEmptyUserFailsAndStaysSignedOut() throws Exception {
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        settingSubtitle screen = Robolectric.buildActivity(settingSubtitle.class).setup().get();
        Dialog dialog = signIn(screen, "alice", "wrong", "key-1");
        until(() -> text(dialog, R.id.sign_information_t).equals("Sign in failed."));
        assertEquals("Sign in failed.", text(dialog, R.id.sign_information_t));
        assertFalse(main.readSubtitleAccountLoginSavedMag());
        // A failed sign-in with a wrong password makes 3 requests to the server. An empty user id
        // fails without any request, so the count stays at 3.
        assertEquals(3, server.requestCount());

        Dialog noUser = signIn(screen, "", "secret", "key-1");
        until(() -> text(noUser, R.id.sign_information_t).equals("Sign in failed."));
        assertEquals("Sign in failed.", text(noUser, R.id.sign_information_t));
        assertEquals(3, server.requestCount());
    }

    @Test
    public void clearCacheDeletesOnlySubtitleFiles() throws Exception {
        // The launcher is built but not kept, so that its setup has run before
        // Xtv.storageDirectory is read.
        Robolectric.buildActivity(ByWebViewActivity.class).setup();
        settingSubtitle screen = Robolectric.buildActivity(settingSubtitle.class).setup().get();
        // Only files whose names start with the movie or episode subtitle prefixes are removed;
        // portal.cache in the same folder must survive.
        File movie = new File(Xtv.storageDirectory, "subtitleMovie.name.matrix.srt");
        File episode = new File(Xtv.storageDirectory, "subtitleEpisode.name.s01e01.srt");
        File other = new File(Xtv.storageDirectory, "portal.cache");
        for (File file : new File[]{movie, episode, other}) {
            Files.write(file.toPath(), SRT.getBytes());
        }
        screen.findViewById(R.id.clear_subtitle_cache).performClick();
        // Deletion happens only after the confirmation dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_ok).performClick();
        assertFalse(movie.exists());
        assertFalse(episode.exists());
        assertTrue(other.exists());
    }

    @Test
    public void clientSearchesDownloadsAndCounts() throws Exception {
        subtitles client = new subtitles();
        client.setApiKey("key-1");
        assertTrue(client.subtitleLogin("alice", "secret", client.getApiKey()));
        // The formats answer is JSON text, so the check looks for the quoted "srt".
        assertTrue(client.subtitleFormats().contains("\"srt\""));
        assertTrue(client.subtitleLanguages().contains("French"));

        // Searches "matrix" with language "en" in the seventh argument. The French Matrix subtitle
        // is filtered out, which leaves one group whose language name is English.
        String found = client.subtitleSearch("matrix", "", "", "", "", "", "en", "", "", "", "");
        List<subtitles.subtitlesGroup> groups = client.subtitleSearchCreateList(found);
        assertEquals(1, groups.size());
        assertEquals("English", groups.get(0).languageName);
        subtitles.subtitlesItem item = groups.get(0).items.get(0);
        assertEquals(matrixEn, item.fileId);
        assertEquals("matrix.en.srt", item.fileName);

        // The download link is built from the file id, file name and format taken from the search
        // result.
        String link = client.subtitleLinkCreate(item.fileId, item.fileName, "srt", "", "", "", "");
        client.setSubtitlesDefaultSavePath(folder.getRoot() + "/");
        assertEquals(SRT, client.subtitleDownload(link, "subtitleMovie.name.matrix.srt"));
        assertEquals(SRT, new String(Files.readAllBytes(new File(folder.getRoot(), "subtitleMovie.name.matrix.srt").toPath())));
        // a download that fails leaves the saved file as it was
        assertEquals("", client.subtitleDownload("https://api.opensubtitles.com/download/gone/matrix.en.srt", "subtitleMovie.name.matrix.srt"));
        assertEquals(SRT, new String(Files.readAllBytes(new File(folder.getRoot(), "subtitleMovie.name.matrix.srt").toPath())));
        // A name that climbs out with "../" must not write outside the save folder. The test
        // checks that the parent folder has no escape.srt.
        client.subtitleDownload(link, "../escape.srt");
        assertFalse(new File(folder.getRoot().getParentFile(), "escape.srt").exists());

        // One download so far, out of the allowance of 5 given to alice, leaves 4 remaining. After
        // logout the account information is empty.
        assertEquals("Vip: not    Downloads Count: 1   Remaining Downloads: 4", client.subtitleUserInformation());
        assertTrue(client.subtitleLogOut(client.getApiKey()).contains("token successfully destroyed"));
        assertEquals("", client.subtitleUserInformation());
    }

    @Test
    public void languageCodesBecomeNames() {
        subtitles client = new subtitles();
        // The code "FR" in capitals still maps to a name, and an unknown code comes back
        // unchanged.
        assertEquals("Français", client.languageCodeToName("FR"));
        assertEquals("xx", client.languageCodeToName("xx"));
        // Three entries give two groups, German and Spanish. The entry without attributes is
        // skipped, and a group is made even when its files list is empty.
        assertEquals(2, client.subtitleSearchCreateList("{\"data\":[{\"attributes\":{\"language\":\"de\",\"upload_date\":\"d\",\"release\":\"r\",\"fps\":25,\"files\":[]}},"
                + "{\"attributes\":{\"language\":\"es\",\"upload_date\":\"d\",\"release\":\"r\",\"fps\":25,\"files\":[]}},{\"broken\":1}]}").size());
    }
}
