/*
 * Builds a remote-control settings screen whose rows share this activity's key and focus
 * listeners, while clicks open full-screen list dialogs or other activities. Current values are
 * read through ByWebViewActivity.app2 when the views are set up, and each change is written back
 * through it while the matching label is updated at once. Buffer time moves between seven fixed
 * steps through indexToTime and matchBufferTimeTag; language moves through the languageS index and
 * setLanguage, which relaunches the screen under the new locale. The record-path dialogs depend on
 * getStoragePath filling recordSaveDeviceList before they read it by position. Focus changes
 * rewrite the two description texts to explain the highlighted row.
 */
package demo.stbemu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lintv.R;

import demo.Xtv;
import demo.stbemu.UpdateManagerMag;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registered as the OnKeyListener and OnFocusChangeListener of the setting rows, so onKey and
 * onFocusChange branch on the id of the view that fired.
 */
public class SettingMainActivityMag extends Activity implements View.OnKeyListener, View.OnFocusChangeListener{
    /**
     * Clickable setting rows; initView gives each a key listener, a focus listener and a click
     * handler, except choose_player, which gets only the focus listener and click handler.
     */
    private LinearLayout language,pin,choose_player,setDvr,setSubtitle,bufferTimeL,resetDefault,softUpdate,setFastBootEnable;
    /**
     * Value labels shown beside the rows, plus the two description texts that onFocusChange
     * rewrites.
     */
    private TextView bufferTimeTv,languageTv,recordedDevice,description,description2,choosePlayerTv;
    /**
     * Position in the seven buffer-time steps (0..6) used by D-pad left/right. It starts at the step
     * of the stored buffer time and follows the choice made in the dialog.
     */
    private int bufferTimeIndex;
    private Switch startUpSw;
    /**
     * Volumes found by getStoragePath; positions in recordPathChooseDialog index straight into
     * this list, so it must keep the order used to build the dialog labels.
     */
    private List<recordSaveDevice> recordSaveDeviceList = new ArrayList<>();

    /**
     * The index of an entry is what gets saved as the language setting and decoded by setLanguage;
     * entry 0 is replaced with the localized system label in onCreate.
     */
    String[] languageS = {"System","English", "Français", "Español", "Nederlands", "Deutsch", "Türkçe","हिंदी","中文"};

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Xtv.isSmart4k picks the layout; initView uses findViewById results without null checks,
        // so every id it looks up must exist in whichever layout is chosen.
        if(Xtv.isSmart4k) {
            setContentView(R.layout.setting_main_mag_no_fastboot);
        }else {
            setContentView(R.layout.setting_main_mag);
        }

        // Set here rather than in the field initializer because getString needs the activity's
        // resources; it must run before initView, which may show entry 0.
        languageS[0] = getString(R.string.system);
        initView();
    }


    /**
     * Looks up the views, shows the current player, buffer time, language and record device, wires
     * every row's listeners, syncs the start-up switch and puts initial focus on the language row.
     */
    private void initView(){
        description = findViewById(R.id.description);
        description2 = findViewById(R.id.description2);
        setFastBootEnable = findViewById(R.id.setFastBootEnable);

        bufferTimeTv = findViewById(R.id.set_buffer_time_tv);
        languageTv = findViewById(R.id.set_language_tv);
        recordedDevice = findViewById(R.id.recordedDevice);
        bufferTimeL = findViewById(R.id.set_buffer_time);
        language = findViewById(R.id.language);
        startUpSw = findViewById(R.id.startUpSw);
        pin = findViewById(R.id.set_pin);
        setDvr = findViewById(R.id.set_dvr);
        setSubtitle = findViewById(R.id.set_subtitle);
        choosePlayerTv = findViewById(R.id.choose_player_tv);
        // readChoosePlayer gives a position; matchPlayerName turns 1 into the VLC label and 0 or
        // any other value into the default label.
        choosePlayerTv.setText(matchPlayerName(ByWebViewActivity.app2.readChoosePlayer()));
        choose_player = findViewById(R.id.choose_player);
        choose_player.setOnFocusChangeListener(this);
        choose_player.setOnClickListener(v -> {
            vodPlayerChoose();
        });
        resetDefault = findViewById(R.id.set_resetdefault);
        softUpdate = findViewById(R.id.softUpdate);
        int storedBufferTime = ByWebViewActivity.app2.readBufferTimeMag();
        bufferTimeTv.setText(matchBufferTimeTag(storedBufferTime));
        // Reverse lookup from the stored value to its step: for 2000 the loop matches i = 3 and
        // the label shows the 2 s text. A value outside the seven steps leaves bufferTimeIndex at
        // its default 0 while the label shows OFF.
        for (int i = 0; i <= 6; i++) {
            if (indexToTime(i) == storedBufferTime) {
                bufferTimeIndex = i;
            }
        }
        // The stored index is used directly into languageS, so it must lie in 0..8.
        languageTv.setText(languageS[ByWebViewActivity.app2.readLanguageSetMag()]);
        recordedDevice.setText(ByWebViewActivity.app2.readRecordSavePathWithDeviceNameMag());
        setFastBootEnable.setOnKeyListener(this);
        bufferTimeL.setOnKeyListener(this);
        language.setOnKeyListener(this);
        pin.setOnKeyListener(this);
        setDvr.setOnKeyListener(this);
        setSubtitle.setOnKeyListener(this);
        resetDefault.setOnKeyListener(this);
        softUpdate.setOnKeyListener(this);
        setFastBootEnable.setOnFocusChangeListener(this);
        pin.setOnFocusChangeListener(this);
        setDvr.setOnFocusChangeListener(this);
        setSubtitle.setOnFocusChangeListener(this);
        bufferTimeL.setOnFocusChangeListener(this);
        language.setOnFocusChangeListener(this);
        resetDefault.setOnFocusChangeListener(this);
        softUpdate.setOnFocusChangeListener(this);

        language.setOnClickListener(v -> {
            languageChooseDialog(this,getString(R.string.app_menu_language),languageS);
        });
        bufferTimeL.setOnClickListener(v -> {
            bufferTimeChoose();
        });

        setDvr.setOnClickListener(v -> {
            recordPathSet();
        });

        setSubtitle.setOnClickListener(v -> {
            Intent intent = new Intent(this,settingSubtitle.class);
            startActivity(intent);
        });

        pin.setOnClickListener(v -> {
            Intent intent = new Intent(this, ParentalOptionsActivity.class);
            startActivity(intent);
        });

        setFastBootEnable.setOnClickListener(v -> {
            setStartUp();
        });

        resetDefault.setOnClickListener(v -> {
            // This literal title is shown on the PIN dialog that guards clearing the preferences.
            setResetDialog("Enter PIN");
        });

        softUpdate.setOnClickListener(v -> {
            setUpdate();
        });

        // The switch only mirrors readStartUp here; setStartUp keeps the two in step afterwards.
        if(!ByWebViewActivity.app2.readStartUp()){
            startUpSw.setChecked(false);
        }else {
            startUpSw.setChecked(true);
        }
        // Focusing the language row also fires onFocusChange, so the description panes start with
        // the language texts.
        language.requestFocus();
    }

    /**
     * Rebuilds recordSaveDeviceList from the StorageManager volume list, read by reflection
     * through getVolumeList, getPath and getUserLabel. For each volume whose path lacks "emulated"
     * it stores the label, the reported path, and a path made of /mnt/media_rw plus the reported
     * path's last segment, so /storage/ABCD-1234 becomes /mnt/media_rw/ABCD-1234. If any
     * reflective step throws, the exception is dropped and the list keeps whatever was added
     * before it, possibly nothing. The same list object is returned.
     */
    private List<recordSaveDevice> getStoragePath(Context mContext) {
        //使用getSystemService（String）检索一个StorageManager用于访问系统存储功能。
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Cleared first so repeated calls do not stack duplicate entries for the same volumes.
            recordSaveDeviceList.clear();
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");

            Object result = getVolumeList.invoke(mStorageManager);
            final int length = Array.getLength(result);
            Method getUserLabel = storageVolumeClazz.getMethod("getUserLabel");
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String userLabel = (String) getUserLabel.invoke(storageVolumeElement);
                String path = (String) getPath.invoke(storageVolumeElement);
                // lastIndexOf keeps the leading slash of the last segment, so no separator is
                // added here.
                String internalPath = "/mnt/media_rw"+path.substring(path.lastIndexOf("/"));
                if(!path.contains("emulated")){
                    recordSaveDeviceList.add(new recordSaveDevice(userLabel,internalPath,path));
                }
            }
        }catch (Exception e){

        }
        return recordSaveDeviceList;
    }

    /**
     * Shows a one-button message dialog; OK only dismisses it and nothing is passed back to the
     * caller.
     */
    private void informationDialog(String title, String content) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.info_dialog_new, null);
        TextView contentTexView = view.findViewById(R.id.displayNew);
        TextView contentTitle = view.findViewById(R.id.titleTextNew);
        Button ok = view.findViewById(R.id.info_dialog_ok_new);
        contentTexView.setText(content);
        contentTitle.setText(title);
        ok.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void recordPathSet(){
        // Refreshes recordSaveDeviceList; the size checks below read the refilled list.
        getStoragePath(this);
        if(recordSaveDeviceList.size()==0){
            informationDialog(getString(R.string.dialog_info_type),getString(R.string.no_external_storage));
        }else {
            // With exactly one volume its record folder is saved immediately and the chooser still
            // opens; with several, the saved path stays as it was until the user picks one.
            if(recordSaveDeviceList.size()==1){
                String recordPath = recordSaveDeviceList.get(0).internalPath + "/record";
                ByWebViewActivity.app2.saveRecordPathMag(recordPath,recordSaveDeviceList.get(0).userLabel + "( " + recordSaveDeviceList.get(0).savePath +" )");
            }
            recordPathChoose();
        }
    }

    private void recordPathChoose(){
        // Labels are built in list order so that a dialog position equals the list index; the same
        // label format is what gets saved as the device name.
        String[] deviceName = new String[recordSaveDeviceList.size()];
        for(int i=0;i<deviceName.length;i++){
            deviceName[i] = recordSaveDeviceList.get(i).userLabel + "( " + recordSaveDeviceList.get(i).savePath +" )";
        }
        recordPathChooseDialog(this,"Record Path Choose",deviceName);
    }

    private void vodPlayerChoose(){
        String[] playerNames = {getString(R.string.default_set2),getString(R.string.player_vlc)};
        vodPlayerDialog(this, getString(R.string.player_setting), playerNames);
    }

    /**
     * A picked row's position, 0 or 1, is the player choice: it updates the label, the static flag
     * and the stored choice, then closes the dialog.
     */
    private void vodPlayerDialog(Context context, String title, final String[] args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        final AlertDialog dialog = builder.create();
        // Shown before the window content is replaced, because showing an AlertDialog runs its own
        // content setup, which would otherwise overwrite the custom view; the final show call only
        // keeps the already visible dialog on screen.
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sort_list, null);
        TextView Title = view.findViewById(R.id.title);
        ListView list = view.findViewById(R.id.list_dialog);
        Button backButton = view.findViewById(R.id.backButton);
        backButton.setBackgroundResource(R.drawable.back_button_fouces);
        backButton.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        Title.setText(title);
        ListAdapter adapter = new ArrayAdapter(context, R.layout.sort_list_item, R.id.sort_list_item_tv, args);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view1, position, id) -> {
            choosePlayerTv.setText(matchPlayerName(position));
            // Updates the static Xtv.isVodUseExoPlayer alongside the stored choice, so code
            // reading either one sees the new position.
            Xtv.isVodUseExoPlayer = position;
            ByWebViewActivity.app2.setChoosePlayer(position);
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // FILL_PARENT in both dimensions plus zero decor padding makes the dialog cover the whole
        // screen; the other list dialogs repeat the same setup.
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Moves the list selection to the currently stored player so the dialog opens on it.
        list.setSelection(ByWebViewActivity.app2.readChoosePlayer());
        list.requestFocus();
        dialog.show();
    }

    /**
     * Any position other than 1 gives the default label, so a stored value that is out of range
     * still shows a name.
     */
    private String matchPlayerName(int position){
        String playerName;
        switch (position) {
            case 0:
                playerName = getString(R.string.default_set2);
                break;
            case 1:
                playerName = getString(R.string.player_vlc);
                break;
            default:
                playerName = getString(R.string.default_set2);
                break;
        }
        return playerName;
    }

    /**
     * args must come from recordPathChoose, because a clicked position is looked up in
     * recordSaveDeviceList rather than in args.
     */
    private void recordPathChooseDialog(Context context, String title, final String[] args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        final AlertDialog dialog = builder.create();
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sort_list, null);
        TextView Title = view.findViewById(R.id.title);
        ListView list = view.findViewById(R.id.list_dialog);
        Button backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        Title.setText(title);
        ListAdapter adapter = new ArrayAdapter(context, R.layout.record_path_list_item, R.id.list_item_tv, args);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view1, position, id) -> {
            // Example: picking a volume whose internalPath is /mnt/media_rw/ABCD-1234 saves
            // /mnt/media_rw/ABCD-1234/record, with the label text "label( /storage/ABCD-1234 )"
            // saved and shown as the device name.
            String recordPath = recordSaveDeviceList.get(position).internalPath + "/record";
            String deviceName = recordSaveDeviceList.get(position).userLabel + "( " + recordSaveDeviceList.get(position).savePath +" )";
            ByWebViewActivity.app2.saveRecordPathMag(recordPath,deviceName);
            recordedDevice.setText(deviceName);
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setContentView(view);
        list.requestFocus();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        dialog.show();
    }

    /**
     * Asks for a PIN before clearing preferences; there is no confirm button, and the check runs
     * as soon as the fourth character arrives.
     */
    private void setResetDialog(String Title) {
        final Dialog dialog = new Dialog(this,R.style.CustomDialog1);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pin_input_dialog_mag, null);
        EditText CurrentPin = view.findViewById(R.id.pinEditText);
        TextView PinTitle = view.findViewById(R.id.pinTitle);
        LinearLayout pinLayout = view.findViewById(R.id.pinLayoutView);
        PinTitle.setText(Title);
        // TYPE_NULL keeps the soft input method from opening, so characters arrive through key
        // events rather than an on-screen keyboard.
        CurrentPin.setInputType(InputType.TYPE_NULL);
        TextView info = view.findViewById(R.id.pinInfo);
        //显示输入长度监听
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including the programmatic clear further down, blanks the result
                // message.
                info.setText("");
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The background drawable steps with the entered length from 0 to 3 characters;
                // the fourth character switches to the reset drawable and triggers the check.
                if(s.length()==0){
                    pinLayout.setBackground(getDrawable(R.drawable.input_one_mag));
                }else if(s.length()==1){
                    pinLayout.setBackground(getDrawable(R.drawable.input_two_mag));
                }else if(s.length()==2){
                    pinLayout.setBackground(getDrawable(R.drawable.input_three_mag));
                }else if(s.length()==3){
                    pinLayout.setBackground(getDrawable(R.drawable.input_four_mag));
                }else if(s.length() == 4){
                    pinLayout.setBackground(getDrawable(R.drawable.input_zero_mag));
                    // Text is read before clearing. Clearing re-enters this watcher with length 0,
                    // which resets the background and, through onTextChanged, blanks info, so the
                    // result message has to be set after the clear to stay visible.
                    String CurrentPinStr = CurrentPin.getText().toString();
                    CurrentPin.setText("");
                    try {
                        // The comparison ignores case; on a match cleanSharedPreferenceMag runs
                        // and the dialog closes, and on a mismatch the field is already empty for
                        // another try.
                        if(CurrentPinStr.equalsIgnoreCase(ByWebViewActivity.app2.readPinSpMag())){
                            info.setText("successful!");
                            ByWebViewActivity.app2.cleanSharedPreferenceMag();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }else {
                            info.setText("PIN code mismatch!");
                        }
                    }catch (Exception e){
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        };
        CurrentPin.addTextChangedListener(textWatcher);

        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.show();
    }

    /**
     * The stored flag, not the switch, decides the new state; both are then set to the flipped
     * value.
     */
    private void setStartUp(){
        if(ByWebViewActivity.app2.readStartUp()){
            ByWebViewActivity.app2.setStartUp(false);
            startUpSw.setChecked(false);
        }else {
            ByWebViewActivity.app2.setStartUp(true);
            startUpSw.setChecked(true);
        }
    }

    /**
     * Hands the update check to UpdateManagerMag with this activity as its context.
     */
    private void setUpdate(){
        UpdateManagerMag manager = new UpdateManagerMag(this);
        manager.checkIsNewVersionApk();
    }

    /**
     * Steps back through languageS from the stored index, wrapping from 0 to 8; the label, the
     * stored index and the locale are set in that order, and setLanguage then relaunches the
     * screen.
     */
    private void setLanguageLeft(){
        int position = ByWebViewActivity.app2.readLanguageSetMag();
        int size=languageS.length;
        if(position>0){
            position--;
        }else {
            position = size-1;
        }
        languageTv.setText(languageS[position]);
        ByWebViewActivity.app2.SaveLanguageSetMag(position);
        setLanguage(position);
    }

    /**
     * Mirror of setLanguageLeft: stored 3 becomes 4, and 8 wraps to 0.
     */
    private void setLanguageRight(){
        int position = ByWebViewActivity.app2.readLanguageSetMag();
        int size=languageS.length;
        if(position<size-1){
            position++;
        }else {
            position = 0;
        }
        languageTv.setText(languageS[position]);
        ByWebViewActivity.app2.SaveLanguageSetMag(position);
        setLanguage(position);
    }

    /**
     * Called with languageS as args, so a clicked position is directly the language index; it is
     * saved and applied the same way as the left and right steps.
     */
    private void languageChooseDialog(Context context, String title, final String[] args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        final AlertDialog dialog = builder.create();
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.choose_list_mag, null);
        TextView Title = view.findViewById(R.id.title);
        ListView list = view.findViewById(R.id.list_dialog);
        ImageView logo_image = view.findViewById(R.id.logo_image);
        logo_image.setImageDrawable(getDrawable(R.drawable.language_icon));
        Title.setText(title);
        ListAdapter adapter = new ArrayAdapter(context, R.layout.choose_list_mag_item, R.id.choose_list_mag_item_tv, args);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view1, position, id) -> {
            languageTv.setText( args[position]);
            ByWebViewActivity.app2.SaveLanguageSetMag(position);
            setLanguage(position);
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setContentView(view);
        list.requestFocus();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        dialog.show();
    }

    /**
     * languageSel is the index into languageS. 0 takes the device's system locale, 1 English, 2–6
     * French, Spanish, Dutch, German and Turkish, 7 hi-IN, 8 Locale.CHINA. Any other value changes
     * nothing.
     */
    private void setLanguage(int languageSel){
        switch (languageSel){
            case 0:
                Locale locale = Resources.getSystem().getConfiguration().locale;
                switchLanguage(locale);
                break;
            case 1:
                switchLanguage(Locale.ENGLISH);
                break;
            case 2:
                switchLanguage(Locale.FRENCH);
                break;
            case 3:
                switchLanguage(new Locale("es"));
                break;
            case 4:
                switchLanguage(new Locale("nl"));
                break;
            case 5:
                switchLanguage(Locale.GERMAN);
                break;
            case 6:
                switchLanguage(new Locale("tr"));
                break;
            case 7:
                switchLanguage(new Locale("hi","IN"));
                break;
            case 8:
                switchLanguage(Locale.CHINA);
                break;
            default:break;
        }
    }

    //切换多语言
    public void switchLanguage(Locale locale) {
        Resources res = getResources();
        //获得res资源对象
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
        getResources().flushLayoutCache();
        res.updateConfiguration(config, dm);
        Intent intent = new Intent(this, SettingMainActivityMag.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Maps step positions 0..6 to the stored buffer values 400, 750, 1100, 2000, 3000, 4000 and
     * 5000; any other index returns 0, which matchBufferTimeTag shows as OFF.
     */
    private int indexToTime(int index){
        int bufferTime = 0;
        switch (index) {
            case 0:
                bufferTime = 400;
                break;
            case 1:
                bufferTime = 750;
                break;
            case 2:
                bufferTime = 1100;
                break;
            case 3:
                bufferTime = 2000;
                break;
            case 4:
                bufferTime = 3000;
                break;
            case 5:
                bufferTime = 4000;
                break;
            case 6:
                bufferTime = 5000;
                break;
            default:
                break;
        }
        return bufferTime;
    }

    /**
     * Label lookup for indexToTime's values; 400 and every unmatched value, including 0, show OFF,
     * so an unknown stored value looks the same as the lowest step.
     */
    private String matchBufferTimeTag(int time){
        String BufferTimeTag;
        switch (time) {
            case 400:
                BufferTimeTag = getString(R.string.OFF);
                break;
            case 750:
                BufferTimeTag = getString(R.string.buffer_time_05s);
                break;
            case 1100:
                BufferTimeTag = getString(R.string.buffer_time_1s);
                break;
            case 2000:
                BufferTimeTag = getString(R.string.buffer_time_2s);
                break;
            case 3000:
                BufferTimeTag = getString(R.string.buffer_time_3s);
                break;
            case 4000:
                BufferTimeTag = getString(R.string.buffer_time_4s);
                break;
            case 5000:
                BufferTimeTag = getString(R.string.buffer_time_5s);
                break;
            default:
                BufferTimeTag = getString(R.string.OFF);
                break;
        }
        return BufferTimeTag;
    }

    /**
     * One step down with wrap: index 0 becomes 6, giving 5000. The label and the stored value both
     * come from the same indexToTime result.
     */
    private void setBufferTimeLeft(){
        if(bufferTimeIndex>0){
            bufferTimeIndex--;
        }else {
            bufferTimeIndex = 6;
        }
        int bufferTime = indexToTime(bufferTimeIndex);
        bufferTimeTv.setText(matchBufferTimeTag(bufferTime));
        ByWebViewActivity.app2.setBufferTimeMag(bufferTime);
    }

    /**
     * One step up with wrap: index 6 becomes 0, giving 400, shown as OFF.
     */
    private void setBufferTimeRight(){
        if(bufferTimeIndex<6){
            bufferTimeIndex++;
        }else {
            bufferTimeIndex = 0;
        }
        int bufferTime = indexToTime(bufferTimeIndex);
        bufferTimeTv.setText(matchBufferTimeTag(bufferTime));
        ByWebViewActivity.app2.setBufferTimeMag(bufferTime);
    }

    private void bufferTimeChoose(){
        // Order must match indexToTime: entry i is the label of step i, because the dialog's click
        // position is used as the step index.
        String[] Category = {getString(R.string.OFF),getString(R.string.buffer_time_05s),getString(R.string.buffer_time_1s),getString(R.string.buffer_time_2s),getString(R.string.buffer_time_3s),getString(R.string.buffer_time_4s),getString(R.string.buffer_time_5s)};
        bufferTimeChooseDialog(this,getString(R.string.player_buffer_time),Category);
    }

    private void bufferTimeChooseDialog(Context context, String title, final String[] args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        final AlertDialog dialog = builder.create();
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.choose_list_mag, null);
        TextView Title = view.findViewById(R.id.title);
        ListView list = view.findViewById(R.id.list_dialog);
        ImageView logo_image = view.findViewById(R.id.logo_image);
        logo_image.setImageDrawable(getDrawable(R.drawable.setting_buffer_time_icon));
        Title.setText(title);
        ListAdapter adapter = new ArrayAdapter(context, R.layout.choose_list_mag_item, R.id.choose_list_mag_item_tv, args);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view1, position, id) -> {
            // Keeps the D-pad position in line with the dialog choice, so a later left or right
            // press moves on from the picked step.
            bufferTimeIndex = position;
            int bufferTime = indexToTime(position);
            bufferTimeTv.setText(matchBufferTimeTag(bufferTime));
            ByWebViewActivity.app2.setBufferTimeMag(bufferTime);
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setContentView(view);
        list.requestFocus();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        dialog.show();
    }

    /**
     * Starts another package's home-screen settings activity in a new task through the application
     * context, passing the :android:show_fragment and :android:no_headers extras to open one
     * preference fragment directly. If that activity is not installed, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    private void openFastBootSetting() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(":android:show_fragment", "com.amazon.tv.leanbacklauncher.settings.LegacyFastBootToXtvPreferenceFragment");
        intent.putExtra(":android:no_headers", true);
        intent.setClassName("com.amazon.tv.leanbacklauncher", "com.amazon.tv.leanbacklauncher.settings.LegacyHomeScreenSettingsActivity");
        getApplicationContext().startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (v.getId()){
            case R.id.language:
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                    setLanguageLeft();
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
                    setLanguageRight();
                }
                break;
            case R.id.set_buffer_time:
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                    setBufferTimeLeft();
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
                    setBufferTimeRight();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.choose_player:
                description.setText(getString(R.string.player_setting));
                description2.setText(getString(R.string.player_setting_dsp));
                break;
            case R.id.language:
                description.setText(getString(R.string.app_menu_language));
                description2.setText(getString(R.string.app_menu_language_dsp));
                break;
            case R.id.setFastBootEnable:
                description.setText(getString(R.string.fast_boot_mytv));
                description2.setText(getString(R.string.fast_boot_mytv_dsp));
                break;
            case R.id.set_buffer_time:
                description.setText(getString(R.string.app_buffer_time));
                description2.setText(getString(R.string.app_buffer_time_dsp));
                break;
            case R.id.set_dvr:
                description.setText(getString(R.string.dvr_set));
                description2.setText(getString(R.string.dvr_set_dsp));
                break;
            case R.id.set_pin:
                description.setText(getString(R.string.app_pin_setting));
                description2.setText(getString(R.string.app_pin_setting_dsp));
                break;
            case R.id.set_resetdefault:
                description.setText(getString(R.string.app_user_preferences));
                description2.setText(getString(R.string.app_user_preferences_dsp));
                break;
            case R.id.set_subtitle:
                description.setText(getString(R.string.app_subtitle_setting));
                description2.setText(getString(R.string.subtitle_set_dsp));
                break;
            case R.id.softUpdate:
                description.setText(getString(R.string.app_update_tv));
                description2.setText(getString(R.string.app_update_tv_dsp));
                break;
            default:break;
        }
    }

    /**
     * One volume offered for recording: userLabel is its label, savePath the path StorageVolume
     * reports, and internalPath the /mnt/media_rw form that the record folder is built from.
     */
    private class recordSaveDevice{
        public String userLabel;
        public String internalPath;
        public String savePath;

        public recordSaveDevice(String userLabel,String internalPath, String savePath){
            this.userLabel =userLabel;
            this.internalPath = internalPath;
            this.savePath = savePath;
        }
    }
}
