/*
 * Subtitle settings screen with two focusable rows: one signs in to or out of an online subtitle
 * account, the other clears locally cached subtitle files. Focusing a row rewrites the shared
 * description texts, and onResumeSignTv sets the sign row's label, icon and texts from the login
 * flag saved in ByWebViewActivity.app2. The sign-in dialog saves the typed credentials to app2. A
 * background thread then either signs out, clearing the password and the flag, or runs
 * subtitleUserLogin and posts the result to the UI with runOnUiThread. The cache dialog asks for
 * confirmation, then deletes matching files under Xtv.storageDirectory.
 */
package demo.stbemu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lintv.R;

import demo.Xtv;
import demo.subtitle.subtitles;

import java.io.File;

public class settingSubtitle extends Activity implements View.OnFocusChangeListener{
    private TextView signTv;
    private LinearLayout sign_view;
    private LinearLayout clear_subtitle_cache;
    ImageView sign_icon;
    /**
     * Last login flag read by onResumeSignTv; signInDialog reads its own local copy instead.
     */
    boolean isLogin;
    private TextView description;
    private TextView description2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_subtitle_options);
        // Must follow setContentView, because initView looks up views in that layout.
        initView();

    }

    private void initView() {
        sign_icon = findViewById(R.id.sign_icon);
        signTv = findViewById(R.id.sign_in_tv);

        description = findViewById(R.id.description);
        description2 = findViewById(R.id.description2);

        // Safe before sign_view is looked up, since it only touches signTv, description,
        // description2 and sign_icon, all assigned above; it fills the texts for the first
        // display.
        onResumeSignTv();
        sign_view = findViewById(R.id.sign_view);
        sign_view.setOnFocusChangeListener(this);
        sign_view.setOnClickListener(v -> {
            signInDialog();
        });
        clear_subtitle_cache = findViewById(R.id.clear_subtitle_cache);
        clear_subtitle_cache.setOnFocusChangeListener(this);
        clear_subtitle_cache.setOnClickListener(v -> {
            clearSubtitleCacheDialog();
        });
        // Gaining focus here calls onFocusChange, which refreshes the sign row texts.
        sign_view.requestFocus();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // hasFocus is not checked, so a row rewrites the descriptions both when it gains focus and
        // when it loses it.
        switch (v.getId()) {
            case R.id.clear_subtitle_cache:
                description.setText(getString(R.string.clear_subtitle_cache));
                description2.setText(getString(R.string.clear_subtitle_cache_dsp));
                break;
            case R.id.sign_view:
                onResumeSignTv();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the calling thread and reads the credentials from app2, not from the dialog fields.
     * It returns true only when the saved id and password are non-empty and one of up to three
     * subtitleLogin calls succeeds. Any exception keeps the result reached so far, which is false
     * before a success.
     */
    private boolean subtitleUserLogin() {
        boolean isLoginOk = false;
        try {
            subtitles subtitlesClass = new subtitles();
            String userId = ByWebViewActivity.app2.readSubtitleUserIdMag();
            String userPassword = ByWebViewActivity.app2.readSubtitleUserPasswordMag();
            String userApiKey = ByWebViewActivity.app2.readSubtitleApiKeyMag();
            // The API key may be empty; only an empty id or password skips the login attempt.
            if (userId.isEmpty() || userPassword.isEmpty())
                return false;
            subtitlesClass.setUserName(userId);
            subtitlesClass.setUserPassword(userPassword);
            subtitlesClass.setApiKey(userApiKey);
            // up to three login attempts
            isLoginOk = subtitlesClass.subtitleLogin(subtitlesClass.getUserName(), subtitlesClass.getUserPassword(), subtitlesClass.getApiKey());
            if (!isLoginOk)
                isLoginOk = subtitlesClass.subtitleLogin(subtitlesClass.getUserName(), subtitlesClass.getUserPassword(), subtitlesClass.getApiKey());
            if (!isLoginOk)
                isLoginOk = subtitlesClass.subtitleLogin(subtitlesClass.getUserName(), subtitlesClass.getUserPassword(), subtitlesClass.getApiKey());
        } catch (Exception ex) {
        }
        return isLoginOk;
    }

    /**
     * Builds a full-screen dialog whose button signs in or out depending on the saved login flag,
     * prefilled with the stored credentials.
     */
    private void signInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog1);
        final AlertDialog signInDialog = builder.create();
        // AlertDialog blocks the soft keyboard unless its view can take text input; this EditText
        // allows input, and the whole window content is replaced by the inflated layout further
        // down.
        EditText myEditText = new EditText(this);
        signInDialog.setView(myEditText);
        signInDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.sign_in_mag, null);
        TextView Title = view.findViewById(R.id.dialog_sign_in_title);
        // Same view as buttonSignIn below, found by the same id; this reference is used only to
        // change its caption.
        TextView buttonSign = view.findViewById(R.id.button_sign_in);
        TextView sign_information = view.findViewById(R.id.sign_information_t);
        EditText user_id = view.findViewById(R.id.user_id);
        EditText user_password = view.findViewById(R.id.user_password);
        EditText user_api_key = view.findViewById(R.id.user_apikey);
        String userId = ByWebViewActivity.app2.readSubtitleUserIdMag();
        String userPassword = ByWebViewActivity.app2.readSubtitleUserPasswordMag();
        String userApiKey = ByWebViewActivity.app2.readSubtitleApiKeyMag();
        // Local copy that shadows the field; it only sets the button caption.
        boolean isLogin = ByWebViewActivity.app2.readSubtitleAccountLoginSavedMag();
        Title.setText(getString(R.string.sign_in_online_subtitles));
        if (isLogin) {
            buttonSign.setText(getString(R.string.sign_out_t));
        } else {
            buttonSign.setText(getString(R.string.sign_in_t));
        }
        user_id.setText(userId);
        user_password.setText(userPassword);
        user_api_key.setText(userApiKey);
        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> {
            onResumeSignTv();
            if (signInDialog != null) {
                signInDialog.dismiss();
            }
        });
        Button buttonSignIn = view.findViewById(R.id.button_sign_in);
        // The trimmed fields are saved before branching. The branch then goes on the saved flag:
        // true signs out, false tries to log in.
        buttonSignIn.setOnClickListener(v -> {


            String user_id_t = user_id.getText().toString().trim();
            String user_password_t = user_password.getText().toString().trim();
            String user_api_key_t = user_api_key.getText().toString().trim();
            // Clears the status line and resets its colour before each attempt, so an old result
            // never shows.
            sign_information.setTextColor(0xfffafbfb);
            sign_information.setText("");
            ByWebViewActivity.app2.setSubtitleUserIdMag(user_id_t);
            ByWebViewActivity.app2.setSubtitleUserPasswordMag(user_password_t);
            ByWebViewActivity.app2.setSubtitleApiKeyMag(user_api_key_t);
            // Must be saved first, because subtitleUserLogin reads the credentials from app2, not
            // from the fields.
            ByWebViewActivity.app2.saveGlobalSpDataMag();
            boolean isLoginSaved = ByWebViewActivity.app2.readSubtitleAccountLoginSavedMag();
            if (isLoginSaved) {
                // Sign out: the caption becomes sign in, and the password is emptied on screen and
                // in storage. The flag is set to false and saved.
                new Thread(() -> {
                    runOnUiThread(() -> {
                        buttonSign.setText(getString(R.string.sign_in_t));
                        user_password.setText("");
                    });
                    ByWebViewActivity.app2.setSubtitleUserPasswordMag("");
                    ByWebViewActivity.app2.setSubtitleAccountLoginMag(false);
                    ByWebViewActivity.app2.saveGlobalSpDataMag();
                }).start();
            } else {
                // Login runs off the UI thread, and each screen change is posted back with
                // runOnUiThread.
                new Thread(() -> {
                    runOnUiThread(() -> sign_information.setText(getString(R.string.subtitle_login_ing)));
                    if (subtitleUserLogin()) {
                        runOnUiThread(() -> {
                            sign_information.setTextColor(0xff1b5e20);
                            buttonSign.setText(getString(R.string.sign_out_t));
                            sign_information.setText(getString(R.string.subtitle_login_ok));
                        });
                        ByWebViewActivity.app2.setSubtitleAccountLoginMag(true);
                    } else {
                        runOnUiThread(() -> {
                            sign_information.setTextColor(0xffd50000);
                            sign_information.setText(getString(R.string.subtitle_login_error));
                        });
                        ByWebViewActivity.app2.setSubtitleAccountLoginMag(false);
                    }
                    // Saves the flag from either branch.
                    ByWebViewActivity.app2.saveGlobalSpDataMag();
                }).start();
            }
        });
        // The event action is not checked, so this runs for every back key event. Returning false
        // lets the default handling go on.
        signInDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onResumeSignTv();
                if (signInDialog != null) {
                    signInDialog.dismiss();
                }
            }
            return false;
        });
        user_id.requestFocus();
        // Replacing the window content after show discards the placeholder EditText and the
        // builder's layout.
        signInDialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = signInDialog.getWindow().getAttributes();
        // Full-screen dialog with no decor padding, so the inflated layout fills the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        signInDialog.getWindow().setAttributes(params);
        signInDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * Makes two passes over one directory listing: the first deletes names containing the movie
     * marker, the second those containing the episode marker. Exceptions are printed and end the
     * clearing.
     */
    public void clearAllLocalSubtitles() {
        File dir;
        try {
            dir = new File(Xtv.storageDirectory);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                int i = 0;
                while (i < files.length) {
                    String name = files[i].getName();
                    // indexOf matches the marker anywhere in the name, so
                    // "a.subtitleMovie.name.srt" counts as well as a name that starts with it.
                    int pos = name.indexOf("subtitleMovie.name.");
                    if (pos != -1) {
                        files[i].delete();
                        Log.e("delete file subtitle movie ", name);
                    }
                    i++;
                }
                i = 0;
                // Files deleted in the first pass stay in the array, so a name holding both
                // markers gets a second delete attempt here.
                while (i < files.length) {
                    String name = files[i].getName();
                    int pos = name.indexOf("subtitleEpisode.name.");
                    if (pos != -1) {
                        files[i].delete();
                        Log.e("delete file subtitle episode ", name);
                    }
                    i++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Confirmation dialog built on the epg_dialog layout: OK clears the cached subtitles, and both
     * buttons close the dialog.
     */
    private void clearSubtitleCacheDialog() {
        String title = getString(R.string.dialog_warning);
        String dsp = getString(R.string.clear_subtitle_cache_dsp);
        Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = LayoutInflater.from(this).inflate(R.layout.epg_dialog, null);
        TextView titleTexView = view.findViewById(R.id.titleTextView);
        TextView dspTexView = view.findViewById(R.id.dspTextView);
        Button ok = view.findViewById(R.id.exit_dialog_ok);
        Button cancel = view.findViewById(R.id.exit_dialog_cancle);
        titleTexView.setText(title);
        dspTexView.setText(dsp);
        ok.setOnClickListener(v -> {
            clearAllLocalSubtitles();
            if (dialog != null) {
                dialog.dismiss();
            }

        });
        cancel.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        // The window is set to full size before show.
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Sets the sign row's label, the two descriptions and the icon from the saved login flag, and
     * stores the flag in isLogin. It runs at start-up, on sign row focus, and when the dialog is
     * closed by cancel or back. An exception is printed and leaves the earlier texts in place.
     */
    public void onResumeSignTv() {
        try {
            isLogin = ByWebViewActivity.app2.readSubtitleAccountLoginSavedMag();
            if (isLogin) {
                signTv.setText(getString(R.string.sign_out_));
                description.setText(getString(R.string.sign_out_));
                description2.setText(getString(R.string.sign_out_dsp));
                sign_icon.setImageDrawable(getDrawable(R.drawable.sign_out_icon));
            } else {
                signTv.setText(getString(R.string.sign_in_));
                description.setText(getString(R.string.sign_in_));
                description2.setText(getString(R.string.subtitle_set_dsp));
                sign_icon.setImageDrawable(getDrawable(R.drawable.sign_in_icon));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
