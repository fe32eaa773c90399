package demo;

import android.app.Application;

/**
 * The application. Holds the app-wide values that the screens read, and sets the folder the app
 * keeps its own files in (cached subtitles among them) when the process starts.
 */
public class Xtv extends Application {
    public static String AppVersionMag = "2.1.0";
    public static String AppVersionAboutMag = "Version " + AppVersionMag;
    /**
     * Boxes without the fast-boot setting use the settings layout without that row.
     */
    public static boolean isSmart4k = false;
    /**
     * 0 is the default VOD player, 1 is VLC, as chosen in the settings.
     */
    public static int isVodUseExoPlayer = 0;
    public static String storageDirectory = "";

    @Override
    public void onCreate() {
        super.onCreate();
        storageDirectory = getFilesDir().getAbsolutePath();
    }
}
