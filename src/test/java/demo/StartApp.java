/*
 * Starts the two local servers with a demo account and one subtitle, and points external storage
 * at a mounted folder under target/. It then builds the launcher, prints its title and menu
 * entries, and saves a screenshot. Next it waits for the automatic update check's thread and one
 * second of main-looper time, so that any update dialog the launcher posts can be printed and
 * captured. The servers are stopped at the end. An exception on the way leaves them running.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.ui.ByWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.SubtitleServer;
import stubs.UpdateServer;

/**
 * The start command, not a test (README): Robolectric stands in for the Android host and loads the
 * app's launcher with the stand-ins of stubs/ up, prints what the main screen shows and saves
 * screenshots under target/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The update server serves the files under stubs/update-files on port 80. The subtitle
        // server takes the trust-store path from the system property and listens on 443, the same
        // way the tests set it up.
        UpdateServer updates = new UpdateServer(new File("stubs/update-files"), 80);
        SubtitleServer subtitles = new SubtitleServer(System.getProperty("javax.net.ssl.trustStore"), 443);
        subtitles.addApiKey("demo-key");
        // The third argument is the download allowance: in SubtitleTest a user added with 5 has 4
        // left after one download.
        subtitles.addUser("demo", "demo", 20);
        subtitles.addSubtitle("Big.Buck.Bunny.2008", "en", "bunny.en.srt", "1\n00:00:01,000 --> 00:00:03,000\nHello.\n");
        // The folder is created before it is registered as external storage, so downloads have a
        // real place to land.
        File external = new File("target/external").getAbsoluteFile();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        System.out.println("== " + ((TextView) main.findViewById(R.id.title)).getText());
        ListView menu = main.findViewById(R.id.list_dialog);
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("   " + menu.getItemAtPosition(i));
        }
        save(main.getWindow().getDecorView(), "target/start-screen.png");

        // the automatic update check runs on its own thread; the launcher looks at it once a second
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("checkApkThread")) {
                thread.join(10000);
            }
        }
        // Advances the main looper by one second so the launcher's delayed look at the check
        // result runs and can show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog update = ShadowDialog.getLatestDialog();
        // Null when the launcher showed no dialog, for example when no newer version was served.
        if (update != null) {
            System.out.println("== update dialog: " + ((TextView) update.findViewById(R.id.description)).getText());
            save(update.getWindow().getDecorView(), "target/start-update-dialog.png");
        }
        updates.stop();
        subtitles.stop();
    }

    /**
     * The root view is measured and laid out at a fixed 960 by 540 pixels, which matches the
     * w960dp-h540dp qualifier at mdpi where one dp is one pixel. This gives the drawing a defined
     * size even for a dialog's own window. It is then drawn into an ARGB bitmap and written as
     * PNG, for which the quality argument has no effect.
     */
    private static void save(View view, String path) throws Exception {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + path);
    }
}
