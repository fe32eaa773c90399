/*
 * onCreate publishes the instance as app2, opens the "settingSPF" preferences, copies the stored
 * VOD player choice into Xtv, builds the menu, then starts the update check and polls for its
 * result on the main thread. Most settings come as a reader that falls back to a default and a
 * writer that uses apply. The subtitle account setters are the exception: they only stage values
 * in one shared editor, and saveGlobalSpDataMag commits them. Settings opens straight away or
 * behind the menu PIN dialog, depending on the stored menu lock.
 */
package demo.stbemu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lintv.R;

import demo.ConstantUtil;
import demo.Xtv;
import demo.stbemu.UpdateManagerMag;
import demo.stbemu.portal.portalSetMagActivity;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The launcher: the main menu, the automatic update check, and the stored settings that every
 * other screen reads and writes through {@link #app2}.
 */
public class ByWebViewActivity extends Activity {
    /**
     * The running launcher.
     */
    public static ByWebViewActivity app2;

    /**
     * Used by both the parental PIN and the menu PIN until a new one is saved, and again after
     * cleanSharedPreferenceMag.
     */
    private static final String DEFAULT_PIN = "0000";
    /**
     * How often, one second apart, the finished update check is looked for.
     */
    private static final int UPDATE_CHECK_TRIES = 30;

    /**
     * The labels double as keys in the click handler's switch, so each must be a compile-time
     * constant and all must differ, or the case labels do not compile.
     */
    private final String[] menuItems = {ConstantUtil.MenuConnectionsMag, ConstantUtil.MenuSettings,
            ConstantUtil.MenuAbout, ConstantUtil.MenuExit};
    /**
     * Bound to the main looper so the update poll can show its dialog. onDestroy drops any pending
     * polls.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences sp;
    /**
     * Holds the subtitle account values until saveGlobalSpDataMag writes them.
     */
    private SharedPreferences.Editor globalSpEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, because the screens started from here reach the settings
        // through it.
        app2 = this;
        sp = getSharedPreferences("settingSPF", Context.MODE_PRIVATE);
        // A single editor kept for the activity's lifetime. Values staged in it stay invisible to
        // the read methods until saveGlobalSpDataMag commits them.
        globalSpEditor = sp.edit();
        // Must come after sp is assigned. Xtv keeps this value until the next onCreate, even if
        // the setting changes later.
        Xtv.isVodUseExoPlayer = readChoosePlayer();

        setContentView(R.layout.choose_list_mag);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.app_name));
        ListView menu = findViewById(R.id.list_dialog);
        menu.setAdapter(new ArrayAdapter<>(this, R.layout.choose_list_mag_item, R.id.choose_list_mag_item_tv, menuItems));
        menu.setOnItemClickListener((parent, view, position, id) -> {
            // Matches on the label rather than the position, so reordering menuItems does not send
            // a click to the wrong screen.
            switch (menuItems[position]) {
                case ConstantUtil.MenuConnectionsMag:
                    startActivity(new Intent(this, portalSetMagActivity.class));
                    break;
                case ConstantUtil.MenuSettings:
                    // With the lock off, Settings opens directly with no PIN.
                    if (readMenuPinSw()) {
                        setMenuPinDialog();
                    } else {
                        startActivity(new Intent(this, SettingMainActivityMag.class));
                    }
                    break;
                case ConstantUtil.MenuAbout:
                    startActivity(new Intent(this, AboutMagActivity.class));
                    break;
                case ConstantUtil.MenuExit:
                    closeApp();
                    break;
                default:
                    break;
            }
        });
        // Gives the list focus at start so remote D-pad keys reach it.
        menu.requestFocus();

        // checkApk only starts the check; the first look at its result comes one second later.
        UpdateManagerMag manager = new UpdateManagerMag(this);
        manager.checkApk();
        waitForUpdateCheck(manager, UPDATE_CHECK_TRIES);
    }

    /**
     * The menu lock: Settings opens only after the menu PIN is typed, digit by digit, into the
     * same PIN dialog as the settings reset. A wrong PIN keeps the dialog open for another try.
     */
    private void setMenuPinDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog1);
        View view = LayoutInflater.from(this).inflate(R.layout.pin_input_dialog_mag, null);
        EditText CurrentPin = view.findViewById(R.id.pinEditText);
        LinearLayout pinLayout = view.findViewById(R.id.pinLayoutView);
        TextView PinTitle = view.findViewById(R.id.pinTitle);
        PinTitle.setText("Enter PIN");
        // TYPE_NULL keeps the soft keyboard closed, so the digits arrive as key presses.
        CurrentPin.setInputType(InputType.TYPE_NULL);
        TextView info = view.findViewById(R.id.pinInfo);
        // The background is picked by how many digits are in the field: 0 to 4 digits map to
        // indexes 0 to 4 of this array.
        int[] backgrounds = {R.drawable.input_one_mag, R.drawable.input_two_mag, R.drawable.input_three_mag,
                R.drawable.input_four_mag, R.drawable.input_zero_mag};
        CurrentPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including the clear done after four digits, wipes the previous
                // message.
                info.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check keeps the index inside the array if more than four characters
                // ever arrive.
                if (s.length() < backgrounds.length) {
                    pinLayout.setBackground(getDrawable(backgrounds[s.length()]));
                }
                if (s.length() == 4) {
                    String CurrentPinStr = s.toString();
                    // The field is cleared before the comparison. The clear re-enters this watcher
                    // with length 0, which resets the background, and it wipes info through
                    // onTextChanged. The mismatch text is set after that, so it stays shown;
                    // clearing the field later would erase it.
                    CurrentPin.setText("");
                    // The PIN is read again on each try, so a menu PIN saved meanwhile applies at
                    // once. For digits, equalsIgnoreCase behaves like equals.
                    if (CurrentPinStr.equalsIgnoreCase(readMenuPin())) {
                        dialog.dismiss();
                        startActivity(new Intent(ByWebViewActivity.this, SettingMainActivityMag.class));
                    } else {
                        info.setText("PIN code mismatch!");
                    }
                }
            }
        });
        dialog.setContentView(view);
        // The window is sized after setContentView and before show, and with zero decor padding
        // the PIN screen fills the display.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.show();
    }

    /**
     * checkApk runs on its own thread and reports nothing, so its result is looked at once a
     * second until an upgrade is offered or the tries run out.
     */
    private void waitForUpdateCheck(UpdateManagerMag manager, int triesLeft) {
        // Each call posts a single check one second ahead. Starting from 30, checks run at 1 s, 2
        // s and so on up to 30 s; the call with triesLeft 1 runs its check but posts no further
        // one. An offered upgrade opens the dialog and ends the polling.
        mHandler.postDelayed(() -> {
            if (manager.isEnableToUpgrade()) {
                manager.openAutoUpdateAppDialog();
            } else if (triesLeft > 1) {
                waitForUpdateCheck(manager, triesLeft - 1);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending poll, so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void closeApp() {
        // Finishes this activity and the activities below it in the task that share its affinity.
        finishAffinity();
    }

    /**
     * The address of the first network interface that has one, as AA:BB:CC:DD:EE:FF, or "".
     */
    public String getMacAddress() {
        try {
            // Interfaces are taken in the order the system lists them, and the first one with a
            // non-empty hardware address decides the result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder macAddress = new StringBuilder();
                for (byte b : mac) {
                    // %02X on a byte writes two uppercase hex digits and shows a negative byte as
                    // its unsigned value, so byte -85 becomes "AB". Six bytes give
                    // "00:1A:79:00:00:01:" before the trim.
                    macAddress.append(String.format("%02X:", b));
                }
                // Drops the trailing colon that the loop leaves after the last byte.
                return macAddress.substring(0, macAddress.length() - 1);
            }
        } catch (Exception e) {
        }
        // Reached when no interface has an address or when listing the interfaces throws.
        return "";
    }

    public String readMacMag() {
        // Nothing in this class writes "mac" or "expire_date", so these return "" until another
        // part of the app stores them.
        return sp.getString("mac", "");
    }

    public String readExpireDateMag() {
        return sp.getString("expire_date", "");
    }

    public boolean readStartUp() {
        return sp.getBoolean("auto_start", false);
    }

    public void setStartUp(boolean isStartUp) {
        sp.edit().putBoolean("auto_start", isStartUp).apply();
    }

    public int readLanguageSetMag() {
        return sp.getInt("language", 0);
    }

    public void SaveLanguageSetMag(int language) {
        sp.edit().putInt("language", language).apply();
    }

    public int readBufferTimeMag() {
        // 400 is the value used when nothing has been saved.
        return sp.getInt("buffer_time", 400);
    }

    public void setBufferTimeMag(int bufferTime) {
        sp.edit().putInt("buffer_time", bufferTime).apply();
    }

    public int readChoosePlayer() {
        return sp.getInt("vod_player", 0);
    }

    public void setChoosePlayer(int player) {
        sp.edit().putInt("vod_player", player).apply();
    }

    public String readRecordSavePathWithDeviceNameMag() {
        // saveRecordPathMag writes both the path and the device name, but this reader returns only
        // the device name.
        return sp.getString("record_device_name", "");
    }

    public void saveRecordPathMag(String recordPath, String deviceName) {
        sp.edit().putString("record_path", recordPath).putString("record_device_name", deviceName).apply();
    }

    public String readIgnoreAppVersionMag() {
        return sp.getString("ignore_app_version", "");
    }

    public void setIgnoreUpdateAppVersionMag(String version) {
        sp.edit().putString("ignore_app_version", version).apply();
    }

    public String readPinSp() {
        // The parental PIN falls back to DEFAULT_PIN when none has been saved.
        return sp.getString("parental_pin", DEFAULT_PIN);
    }

    public String readPinSpMag() {
        return readPinSp();
    }

    public void setSaveNewPin(String pin) {
        sp.edit().putString("parental_pin", pin).apply();
    }

    public String readMenuPin() {
        // Kept under its own key, so changing the menu PIN leaves the parental PIN alone and the
        // reverse.
        return sp.getString("menu_pin", DEFAULT_PIN);
    }

    public void setSaveMenuNewPin(String pin) {
        sp.edit().putString("menu_pin", pin).apply();
    }

    public boolean readAdultPinSw() {
        return sp.getBoolean("adult_lock", false);
    }

    public void setAdultPinSw(boolean isLock) {
        sp.edit().putBoolean("adult_lock", isLock).apply();
    }

    public boolean readMenuPinSw() {
        return sp.getBoolean("menu_lock", false);
    }

    public void setMenuPinSw(boolean isLock) {
        sp.edit().putBoolean("menu_lock", isLock).apply();
    }

    public String readSubtitleUserIdMag() {
        return sp.getString("subtitle_user_id", "");
    }

    public void setSubtitleUserIdMag(String userId) {
        globalSpEditor.putString("subtitle_user_id", userId);
    }

    public String readSubtitleUserPasswordMag() {
        return sp.getString("subtitle_user_password", "");
    }

    public void setSubtitleUserPasswordMag(String password) {
        globalSpEditor.putString("subtitle_user_password", password);
    }

    public String readSubtitleApiKeyMag() {
        return sp.getString("subtitle_api_key", "");
    }

    public void setSubtitleApiKeyMag(String apiKey) {
        globalSpEditor.putString("subtitle_api_key", apiKey);
    }

    public boolean readSubtitleAccountLoginSavedMag() {
        return sp.getBoolean("subtitle_account_login", false);
    }

    public void setSubtitleAccountLoginMag(boolean isLogin) {
        globalSpEditor.putBoolean("subtitle_account_login", isLogin);
    }

    public void saveGlobalSpDataMag() {
        // Unlike the apply used by the other setters, commit writes on the calling thread before
        // it returns. Afterwards the editor holds no staged changes.
        globalSpEditor.commit();
    }

    /**
     * Removes every stored setting, so each read gives its default again.
     */
    public void cleanSharedPreferenceMag() {
        // Uses a separate editor, so subtitle values staged in globalSpEditor but not yet
        // committed survive. A later saveGlobalSpDataMag then writes them back.
        sp.edit().clear().commit();
    }
}
