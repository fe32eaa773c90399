/*
 * Checks remote XML descriptors for a newer build of the app, shows full-screen update dialogs,
 * downloads the package to external storage and starts the system installer only when the
 * package's signer matches this app's own. Three kinds of background thread fetch a descriptor
 * from a primary host and move to a second and then a third host when a step throws. Their results
 * go into shared fields (mHashMap, appVersionOnServer, description and the flags) that later calls
 * read. Screen work runs through mHandler: check threads post dialog messages, the dialog code
 * posts DOWNLOAD_APK, and the download thread posts progress updates and INSTALL_APP, which leads
 * to installApk. Download and install read the "url" and "name" entries of mHashMap, so a check
 * must have filled it first.
 */
package demo.stbemu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lintv.R;

import demo.ParseXmlService;
import demo.Xtv;
import demo.stbemu.ui.ByWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * State here is shared between worker threads and the handler's thread without locking, and each
 * check thread replaces mHashMap and description wholesale, so the last thread to finish decides
 * what a later download or dialog uses.
 */
public class UpdateManagerMag {
    /**
     * Set with String.valueOf, so a missing "version" key becomes the text "null"; compareVersion
     * strips its non-digits and reads it as 0, so it never counts as newer.
     */
    private String appVersionOnServer;
    private Context mContext;
    /**
     * Set true by the back key or the ignore button; the download loop stops at its next pass and
     * the handler then skips INSTALL_APP. manualUpdateDialog sets it back to false.
     */
    private boolean cancelUpdate = false;
    /**
     * Result of the last checkApk run; read through isEnableToUpgrade.
     */
    private boolean isEnableUpgrade = false;
    /**
     * Set by checkIsNewVersionApkThread before it posts OPEN_MANUAL_UPDATE_DIALOG, so the handler
     * can pick between the update dialog and the "latest" dialog.
     */
    private boolean isNewVersionApp = false;
    /**
     * Keeps the update button in autoUpdateDialog from starting more than one download per dialog.
     */
    private boolean isDownloadingAppOnce = false;
    /**
     * Registration mode from the auto descriptor: "disenable", "enable" or "force"; it starts as
     * "disenable".
     */
    private String isEnableOnlineReg = "disenable";

    /**
     * Primary descriptor sources; the pairs below are the second and third fallbacks, tried in
     * that order only when the earlier one throws.
     */
    String autoUpdateLink = "http://update1.example/linTv/version.xml";
    String manualUpdateLink = "http://update1.example/linTv/TestVersion.xml";

    String autoUpdateLink2 = "http://update2.example/linTv/version.xml";
    String manualUpdateLink2 = "http://update2.example/linTv/TestVersion.xml";

    String autoUpdateLink3 = "http://update3.example/linTv/version.xml";
    String manualUpdateLink3 = "http://update3.example/linTv/TestVersion.xml";

    /**
     * Parsed descriptor; the code reads the keys "version", "description", "isEnableReg", "url"
     * and "name".
     */
    HashMap<String, String> mHashMap;

    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_APK = 2;
    private static final int INSTALL_APP = 3;
    private static final int OPEN_AUTO_UPDATE_DIALOG = 4;
    private static final int OPEN_MANUAL_UPDATE_DIALOG = 5;

    /**
     * progress is an integer percentage written by the download thread; progress_last holds the
     * value last posted, so the handler gets one message per percentage change instead of one per
     * 1024-byte read.
     */
    private int progress;
    private int progress_last = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * dialogs and views are touched on that thread and not on the worker threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_AUTO_UPDATE_DIALOG: {
                    // Shows the update layout and starts the download at once, with no button
                    // press.
                    manualUpdateDialog(description);
                    mHandler.sendEmptyMessage(DOWNLOAD_APK);
                }
                break;
                case OPEN_MANUAL_UPDATE_DIALOG: {
                    // The flag was set by the thread that posted this message; false leads to the
                    // "latest version" dialog instead.
                    if (isNewVersionApp) {
                        manualUpdateDialog(description);
                        mHandler.sendEmptyMessage(DOWNLOAD_APK);
                    } else {
                        noNewUpdateDialog();
                    }
                }
                break;
                case DOWNLOAD_APK: {
                    // Each message starts a separate download thread.
                    new downloadApkThread().start();
                }
                break;
                case DOWNLOAD_PROGRESS: {
                    // mProgress and progressTv point at the views of the most recently inflated
                    // update dialog.
                    mProgress.setProgress(progress);
                    progressTv.setText(progress + "%");
                }
                break;
                case INSTALL_APP: {
                    // A user who backed out during the download gets no installer.
                    if (!cancelUpdate) {
                        installApk();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    private ProgressBar mProgress;
    private TextView progressTv;
    private String mSavePath;
    private String description = "";

    /**
     * Because of the Handler field above, the constructor has to run on a thread that has a
     * Looper.
     */
    public UpdateManagerMag(Context context) {
        this.mContext = context;
    }

    /**
     * Full-screen dialog with update and ignore buttons: update starts one download, while ignore
     * and the back key cancel, dismiss and close the app, and ignore also records the server
     * version so isIgnoreVersion skips it on later auto checks.
     */
    private void autoUpdateDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialog1);
        final AlertDialog updateDialog = builder.create();
        // Showing first lets AlertDialog build its own content, so the view set on the window
        // below replaces it instead of being replaced by it.
        updateDialog.show();

        View view = LayoutInflater.from(mContext).inflate(R.layout.auto_update_mag, null);
        TextView contentTexView = view.findViewById(R.id.description);
        mProgress = view.findViewById(R.id.update_progress);
        progressTv = view.findViewById(R.id.progressTv);
        contentTexView.setText(content);
        Button bt_update = view.findViewById(R.id.bt_update);
        Button bt_ignore = view.findViewById(R.id.bt_ignore);

        // Reset for each new dialog so its update button works once.
        isDownloadingAppOnce = false;
        bt_update.setOnClickListener(v -> {
            if (!isDownloadingAppOnce) {
                isDownloadingAppOnce = true;
                mHandler.sendEmptyMessage(DOWNLOAD_APK);
            }
        });

        bt_ignore.setOnClickListener(v -> {
            // Persists the version that later checkApkThread runs compare against.
            ByWebViewActivity.app2.setIgnoreUpdateAppVersionMag(appVersionOnServer);
            cancelUpdate = true;
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
            ByWebViewActivity.app2.closeApp();
        });

        updateDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelUpdate = true;
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                ByWebViewActivity.app2.closeApp();
                return true;
            }
            return false;
        });

        // Puts key-pad focus on the update button when the dialog opens.
        bt_update.requestFocus();

        Window window = updateDialog.getWindow();
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT in both directions plus zero decor padding makes the dialog fill the
        // screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        updateDialog.getWindow().setAttributes(params);
        updateDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        updateDialog.show();
    }

    /**
     * Full-screen progress dialog with no buttons; the back key cancels the download and dismisses
     * it without closing the app.
     */
    private void manualUpdateDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialog1);
        final AlertDialog updateDialog = builder.create();
        updateDialog.show();

        View view = LayoutInflater.from(mContext).inflate(R.layout.manual_update_mag, null);
        TextView contentTexView = view.findViewById(R.id.description);
        mProgress = view.findViewById(R.id.update_progress);
        progressTv = view.findViewById(R.id.progressTv);
        contentTexView.setText(content);
        // Cleared so a cancel from an earlier dialog does not stop this download or its install.
        cancelUpdate = false;

        updateDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelUpdate = true;
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                return true;
            }
            return false;
        });


        Window window = updateDialog.getWindow();
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        updateDialog.getWindow().setAttributes(params);
        updateDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        updateDialog.show();
    }

    /**
     * Posts instead of calling directly, so it can be called from any thread; it uses the
     * description from the last completed check.
     */
    public void openAutoUpdateAppDialog() {
        mHandler.sendEmptyMessage(OPEN_AUTO_UPDATE_DIALOG);
    }

    /**
     * False while a check runs and after a failed or ignored one; checkApk gives no completion
     * callback, so a read before its thread ends sees false.
     */
    public boolean isEnableToUpgrade() {
        return isEnableUpgrade;
    }

    // 检测软件版本更新
    private class checkApkThread extends Thread {

        /**
         * Tries each host in turn: any exception from connecting, parsing or comparing moves on to
         * the next host, while a null map ends the run without trying another host and leaves the
         * flag false.
         */
        @Override
        public void run() {
            isEnableUpgrade = false;
            try {
                URL url = new URL(autoUpdateLink);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConn.getInputStream();
                ParseXmlService service = new ParseXmlService();
                mHashMap = service.parseXmlMag(inputStream);

                if (null != mHashMap) {

                    appVersionOnServer = String.valueOf(mHashMap.get("version"));
                    description = String.valueOf(mHashMap.get("description"));

                    try {
                        // Only these three exact values change the field; any other value,
                        // including "null" for a missing key, keeps the previous mode.
                        if (String.valueOf(mHashMap.get("isEnableReg")).equals("disenable")) {
                            isEnableOnlineReg = "disenable";
                        } else if (String.valueOf(mHashMap.get("isEnableReg")).equals("enable")) {
                            isEnableOnlineReg = "enable";
                        } else if (String.valueOf(mHashMap.get("isEnableReg")).equals("force")) {
                            isEnableOnlineReg = "force";
                        }
                    } catch (Exception e) {
                        isEnableOnlineReg = "disenable";
                        e.printStackTrace();
                    }

                    // An ignored version returns before the comparison, so the flag stays false.
                    if (isIgnoreVersion(appVersionOnServer)) {
                        return;
                    }

                    // For example, a server version of "2.10.0" against "2.9.0" gives 10 > 9 in
                    // the second part, so the upgrade flag is set.
                    if (compareVersion(appVersionOnServer, Xtv.AppVersionMag) > 0) {
                        isEnableUpgrade = true;
                    }
                }
            } catch (Exception e) {
                // Second host, same steps as the first.
                try {
                    URL url = new URL(autoUpdateLink2);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = urlConn.getInputStream();
                    ParseXmlService service = new ParseXmlService();
                    mHashMap = service.parseXmlMag(inputStream);

                    if (null != mHashMap) {

                        appVersionOnServer = String.valueOf(mHashMap.get("version"));
                        description = String.valueOf(mHashMap.get("description"));

                        try {
                            if (String.valueOf(mHashMap.get("isEnableReg")).equals("disenable")) {
                                isEnableOnlineReg = "disenable";
                            } else if (String.valueOf(mHashMap.get("isEnableReg")).equals("enable")) {
                                isEnableOnlineReg = "enable";
                            } else if (String.valueOf(mHashMap.get("isEnableReg")).equals("force")) {
                                isEnableOnlineReg = "force";
                            }
                        } catch (Exception e2) {
                            isEnableOnlineReg = "disenable";
                            e.printStackTrace();
                        }

                        if (isIgnoreVersion(appVersionOnServer)) {
                            return;
                        }

                        if (compareVersion(appVersionOnServer, Xtv.AppVersionMag) > 0) {
                            isEnableUpgrade = true;
                        }
                    }
                } catch (Exception e3) {
                    // Third host; a failure here is dropped silently and the fields keep whatever
                    // the earlier attempts set.
                    try {
                        URL url = new URL(autoUpdateLink3);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = urlConn.getInputStream();
                        ParseXmlService service = new ParseXmlService();
                        mHashMap = service.parseXmlMag(inputStream);

                        if (null != mHashMap) {

                            appVersionOnServer = String.valueOf(mHashMap.get("version"));
                            description = String.valueOf(mHashMap.get("description"));

                            try {
                                if (String.valueOf(mHashMap.get("isEnableReg")).equals("disenable")) {
                                    isEnableOnlineReg = "disenable";
                                } else if (String.valueOf(mHashMap.get("isEnableReg")).equals("enable")) {
                                    isEnableOnlineReg = "enable";
                                } else if (String.valueOf(mHashMap.get("isEnableReg")).equals("force")) {
                                    isEnableOnlineReg = "force";
                                }
                            } catch (Exception e4) {
                                isEnableOnlineReg = "disenable";
                                e.printStackTrace();
                            }

                            if (isIgnoreVersion(appVersionOnServer)) {
                                return;
                            }

                            if (compareVersion(appVersionOnServer, Xtv.AppVersionMag) > 0) {
                                isEnableUpgrade = true;
                            }
                        }
                    } catch (Exception e5) {

                    }
                }
            }
        }
    }

    /**
     * Exact string match against the version stored by the ignore button, so "2.1" does not match
     * "2.1.0"; if reading the stored value throws, the version is treated as not ignored.
     */
    private boolean isIgnoreVersion(String versionOnServer) {
        boolean isIgnore = false;
        String ignoreVersion = "";
        try {
            ignoreVersion = ByWebViewActivity.app2.readIgnoreAppVersionMag();
            if (versionOnServer.equals(ignoreVersion)) {
                isIgnore = true;
            }
        } catch (Exception e2) {
            isIgnore = false;
        }
        return isIgnore;
    }

    /**
     * Returns at once; the result appears later in isEnableToUpgrade and
     * isEnableOnlineRegistration.
     */
    public void checkApk() {
        new checkApkThread().start();
    }

    /**
     * 下载最新的安装文件
     */
    private class downloadApkThread extends Thread {
        /**
         * Does nothing, and posts nothing, when external storage is not mounted; otherwise it
         * saves the package under "download" with the descriptor's "name".
         */
        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    mSavePath = Environment.getExternalStorageDirectory() + "/download";
                    URL url = new URL(mHashMap.get("url"));

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // A 302 that the connection did not follow itself is followed once by hand to
                    // its Location header; a second redirect is not followed.
                    if(conn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) {
                        String location = conn.getHeaderField("Location");
                        URL url2 = new URL(location);
                        conn = (HttpURLConnection) url2.openConnection();
                        conn.connect();
                    }
                    // getContentLength returns -1 when the server sends no length.
                    int length = conn.getContentLength();

                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        // mkdir makes only the last directory level.
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mHashMap.get("name"));
                    try (InputStream is = conn.getInputStream();
                         FileOutputStream fos = new FileOutputStream(apkFile)) {
                        int count = 0;
                        byte buf[] = new byte[1024];

                        // The percentage is count/length scaled to 100, for example 512 of 2048
                        // bytes gives 25. A read of 0 or -1 counts as the end: it posts 100 and
                        // INSTALL_APP. cancelUpdate is tested after each write, so a cancel stops
                        // the loop without posting INSTALL_APP.
                        do {
                            int numread = is.read(buf);
                            count += numread;
                            progress = (int) (((float)count/length) * 100);
                            if(progress_last != progress) {
                                //更新进度
                                mHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                                progress_last = progress;
                            }

                            if (numread <= 0) {
                                // 下载完成
                                progress = 100;
                                mHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                                mHandler.sendEmptyMessage(INSTALL_APP);
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!cancelUpdate);// 点击取消就停止下载.
                    }
                }
            } catch (Exception e) {
                // Posted to the handler because views may be changed only on its thread; a failure
                // before the dialog has inflated its views finds progressTv unset.
                mHandler.post(() -> progressTv.setText("Download failed."));
            }
        }
    }

    /**
     * Runs on the handler's thread after the download; a missing file returns silently, and a file
     * whose signer does not match is deleted with a message in the dialog.
     */
    private void installApk() {
        File apkFile = new File(mSavePath, mHashMap.get("name"));
        if (!apkFile.exists()) {
            return;
        }
        if (!isSignedByThisApp(apkFile)) {
            apkFile.delete();
            progressTv.setText("The update is not signed by this app.");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the installer read the content URI that this app grants.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority string has to match a FileProvider declared in the app manifest, or
        // getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(mContext, "com.lintv.fileProvider", apkFile);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        mContext.startActivity(intent);
    }

    /**
     * Whether every file in the package is signed with the key this app is signed with. Reading an
     * entry to its end checks it against the package's signature files.
     */
    private boolean isSignedByThisApp(File apkFile) {
        // The second argument turns on signature checking for entries as they are read.
        try (JarFile jar = new JarFile(apkFile, true)) {
            // GET_SIGNATURES gives the certificates this installed app is signed with.
            List<Signature> own = Arrays.asList(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
            byte[] buf = new byte[8192];
            boolean isSigned = false;
            for (JarEntry entry : Collections.list(jar.entries())) {
                // Directories and the signature files under META-INF carry no signature of their
                // own, so they are not checked.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buf) != -1) {
                    }
                }
                // getCertificates stays null until an entry has been read to its end, and for an
                // unsigned entry.
                Certificate[] certs = entry.getCertificates();
                // Only the first signer of each entry is compared with this app's signatures.
                if (certs == null || !own.contains(new Signature(certs[0].getEncoded()))) {
                    return false;
                }
                // Stays false when no entry outside META-INF exists, so an empty package is
                // rejected.
                isSigned = true;
            }
            return isSigned;
        } catch (Exception e) {
            // Any failure, such as a damaged file or a tampered entry that throws while being
            // read, counts as not signed.
            return false;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so 2.10.0 is newer than 2.9.0.
     */
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Non-digits are removed and "0" is put in front, so "3-rc" reads as 3 and an empty
            // part reads as 0; missing parts count as 0, so "1.2" equals "1.2.0".
            long part1 = i < parts1.length ? Long.parseLong("0" + parts1[i].replaceAll("\\D", "")) : 0;
            long part2 = i < parts2.length ? Long.parseLong("0" + parts2[i].replaceAll("\\D", "")) : 0;
            if (part1 != part2) {
                return Long.compare(part1, part2);
            }
        }
        return 0;
    }

    /**
     * Returns the mode from the last auto descriptor, or "disenable" if none has been read yet.
     */
    public String isEnableOnlineRegistration() {
        return isEnableOnlineReg;
    }

    /**
     * Returns at once; the thread posts a dialog message when a descriptor parses.
     */
    public void checkIsNewVersionApk() {
        new checkIsNewVersionApkThread().start();
    }

    // 检测软件版本更新
    private class checkIsNewVersionApkThread extends Thread {
        /**
         * Same three-host fallback as checkApkThread but with the manual sources and parseXml, and
         * without the ignore check or the registration mode; it posts the dialog message whether
         * or not the server version is newer.
         */
        @Override
        public void run() {
            isNewVersionApp = false;
            try {
                URL url = new URL(manualUpdateLink);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConn.getInputStream();
                ParseXmlService service = new ParseXmlService();
                mHashMap = service.parseXml(inputStream);

                if (null != mHashMap) {
                    appVersionOnServer = String.valueOf(mHashMap.get("version"));
                    description = String.valueOf(mHashMap.get("description"));

                    // The message is the same in both branches; only isNewVersionApp, set before
                    // sending, decides which dialog opens.
                    if (compareVersion(appVersionOnServer, Xtv.AppVersionMag) > 0) {
                        isNewVersionApp = true;
                        mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                    } else {
                        isNewVersionApp = false;
                        mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                    }
                }
            } catch (Exception e) {
                // Second host, same steps as the first.
                try {
                    URL url = new URL(manualUpdateLink2);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = urlConn.getInputStream();
                    ParseXmlService service = new ParseXmlService();
                    mHashMap = service.parseXml(inputStream);

                    if (null != mHashMap) {
                        appVersionOnServer = String.valueOf(mHashMap.get("version"));
                        description = String.valueOf(mHashMap.get("description"));

                        if (compareVersion(appVersionOnServer, Xtv.AppVersionMag) > 0) {
                            isNewVersionApp = true;
                            mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                        } else {
                            isNewVersionApp = false;
                            mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                        }
                    }
                } catch (Exception e2) {
                    // Third host; if it also fails, no dialog opens at all.
                    try {
                        URL url = new URL(manualUpdateLink3);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = urlConn.getInputStream();
                        ParseXmlService service = new ParseXmlService();
                        mHashMap = service.parseXml(inputStream);

                        if (null != mHashMap) {
                            appVersionOnServer = String.valueOf(mHashMap.get("version"));
                            description = String.valueOf(mHashMap.get("description"));

                            if (compareVersion(appVersionOnServer, Xtv.AppVersionMag) > 0) {
                                isNewVersionApp = true;
                                mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                            } else {
                                isNewVersionApp = false;
                                mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                            }
                        }
                    } catch (Exception e3) {

                    }
                }
            }
        }
    }

    /**
     * Returns at once; a dialog opens only if some host's descriptor parses.
     */
    public void manualUpdateApk() {
        new manualUpdateApkThread().start();
    }

    // 检测软件版本更新
    private class manualUpdateApkThread extends Thread {
        /**
         * Fetches the manual descriptor but sets only description, not isNewVersionApp, so the
         * handler's choice of dialog depends on what an earlier check left there, false at first.
         */
        @Override
        public void run() {
            // One parser serves all three attempts.
            ParseXmlService service = new ParseXmlService();
            try {
                URL url = new URL(manualUpdateLink);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConn.getInputStream();

                mHashMap = service.parseXml(inputStream);

                if (null != mHashMap) {
                    description = String.valueOf(mHashMap.get("description"));
                    mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                }

            } catch (Exception e) {
                try {
                    URL url = new URL(manualUpdateLink2);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = urlConn.getInputStream();

                    mHashMap = service.parseXml(inputStream);

                    if (null != mHashMap) {
                        description = String.valueOf(mHashMap.get("description"));
                        mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                    }
                } catch (Exception e2) {
                    try {
                        URL url = new URL(manualUpdateLink3);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = urlConn.getInputStream();

                        mHashMap = service.parseXml(inputStream);

                        if (null != mHashMap) {
                            description = String.valueOf(mHashMap.get("description"));
                            mHandler.sendEmptyMessage(OPEN_MANUAL_UPDATE_DIALOG);
                        }
                    } catch (Exception e3) {

                    }
                }
            }
        }
    }

    /**
     * Full-screen dialog with a fixed "latest version" text; the back key only dismisses it.
     */
    private void noNewUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialog1);
        final AlertDialog updateDialog = builder.create();
        updateDialog.show();

        View view = LayoutInflater.from(mContext).inflate(R.layout.no_new_update_dialog, null);
        TextView contentTexView = view.findViewById(R.id.tv);
        contentTexView.setText("Current Version is Latest.");

        updateDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                return true;
            }
            return false;
        });


        Window window = updateDialog.getWindow();
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        updateDialog.getWindow().setAttributes(params);
        updateDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        updateDialog.show();
    }

}
