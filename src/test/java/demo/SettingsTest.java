/*
 * Robolectric tests for the settings screen. open() builds the launcher activity and a settings
 * activity before each test. Tests drive rows by clicks, by D-pad key events sent to the focused
 * row, or by picking an entry in the latest list dialog. They then check the row's label and the
 * value read back through the launcher's read methods. Some tests rebuild the settings activity to
 * show that it takes its starting state from what was stored. restore() clears the static
 * Xtv.isSmart4k flag so that a test which sets it does not leave it set.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.ui.ByWebViewActivity;
import demo.stbemu.ui.ParentalOptionsActivity;
import demo.stbemu.ui.SettingMainActivityMag;
import demo.stbemu.ui.settingSubtitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Used only through its read and set methods, to check or preset the values that the settings
     * screen stores.
     */
    private ByWebViewActivity main;
    private SettingMainActivityMag settings;

    @Before
    public void open() {
        main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        // Tests may reassign this field to a freshly built screen, and the helpers below always
        // act on whichever screen it holds at that moment.
        settings = Robolectric.buildActivity(SettingMainActivityMag.class).setup().get();
    }

    @After
    public void restore() {
        Xtv.isSmart4k = false;
    }

    /**
     * Reads the label of a TextView on the current settings screen, so a test sees the text the
     * row shows and not the stored value.
     */
    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Picks an entry, counted from 0, in the list of the most recently shown dialog, as a user
     * choosing from a choice list would.
     */
    private void chooseInDialog(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        list.performItemClick(null, position, 0);
    }

    /**
     * Focuses the row first so the key reaches it the way a remote's D-pad acts on the focused
     * item, then sends only the key-down event.
     */
    private void key(int id, int keyCode) {
        View row = settings.findViewById(id);
        row.requestFocus();
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void bufferTimeFromDialogAndLeftRight() {
        assertEquals("OFF", text(R.id.set_buffer_time_tv));
        // Left from OFF wraps round to the top of the range, 5 s. Dialog entry 3 is 2 s, and it is
        // stored in milliseconds as 2000.
        key(R.id.set_buffer_time, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("5 s", text(R.id.set_buffer_time_tv));
        settings.findViewById(R.id.set_buffer_time).performClick();
        chooseInDialog(3);
        assertEquals("2 s", text(R.id.set_buffer_time_tv));
        assertEquals(2000, main.readBufferTimeMag());

        // left and right step from the chosen value, and a new screen from the stored one
        key(R.id.set_buffer_time, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("3 s", text(R.id.set_buffer_time_tv));
        // The fresh screen starts from the stored 3 s, so right gives 4 s and stores 4000.
        settings = Robolectric.buildActivity(SettingMainActivityMag.class).setup().get();
        key(R.id.set_buffer_time, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("4 s", text(R.id.set_buffer_time_tv));
        assertEquals(4000, main.readBufferTimeMag());
    }

    @Test
    public void languageIsStoredAndTheScreenRelaunchedInIt() {
        settings.findViewById(R.id.language).performClick();
        // Entry 8 is stored as the index 8, switches the configuration locale to Locale.CHINA and
        // restarts the settings screen itself so it shows in that language.
        chooseInDialog(8);
        assertEquals(8, main.readLanguageSetMag());
        assertEquals(Locale.CHINA, settings.getResources().getConfiguration().locale);
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingMainActivityMag.class.getName(), relaunch.getComponent().getClassName());

        // Right from 8 wraps to 0, so 8 is the last entry. Left from 0 wraps back to 8 and
        // restores its label.
        key(R.id.language, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, main.readLanguageSetMag());
        key(R.id.language, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("中文", text(R.id.set_language_tv));
        assertEquals(8, main.readLanguageSetMag());

        settings.findViewById(R.id.language).performClick();
        chooseInDialog(2);
        assertEquals(Locale.FRENCH, settings.getResources().getConfiguration().locale);
        // The language index maps straight to the locale: entry 2 is French, and one step right
        // gives Spanish.
        key(R.id.language, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(new Locale("es"), settings.getResources().getConfiguration().locale);
    }

    @Test
    public void vodPlayerChoiceIsStoredAndUsed() {
        settings.findViewById(R.id.choose_player).performClick();
        chooseInDialog(1);
        assertEquals("VLC", text(R.id.choose_player_tv));
        // The same index 1 lands both in the static Xtv field and in the stored player choice.
        assertEquals(1, Xtv.isVodUseExoPlayer);
        assertEquals(1, main.readChoosePlayer());
    }

    @Test
    public void startUpSwitchSetsTheBootFlag() {
        // Clicking the row, not the switch itself, toggles the switch and writes auto_start into
        // the "settingSPF" preferences. A second click turns it off again.
        settings.findViewById(R.id.setFastBootEnable).performClick();
        assertTrue(((Switch) settings.findViewById(R.id.startUpSw)).isChecked());
        assertTrue(settings.getSharedPreferences("settingSPF", 0).getBoolean("auto_start", false));
        settings.findViewById(R.id.setFastBootEnable).performClick();
        assertFalse(main.readStartUp());
    }

    @Test
    public void resetToDefaultsNeedsThePin() {
        main.setBufferTimeMag(3000);
        main.setSaveNewPin("1357");
        // Reset is gated by the parental PIN, preset here to 1357. Setting the text is enough to
        // trigger the check, with no key press needed. A wrong PIN shows the mismatch message and
        // changes nothing. The right PIN closes the dialog, puts the buffer time back to 400 and
        // the PIN back to "0000".
        settings.findViewById(R.id.set_resetdefault).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.pinEditText);
        pin.setText("0000");
        assertEquals("PIN code mismatch!", ((TextView) dialog.findViewById(R.id.pinInfo)).getText().toString());
        assertEquals(3000, main.readBufferTimeMag());
        pin.setText("1357");
        assertFalse(dialog.isShowing());
        assertEquals(400, main.readBufferTimeMag());
        assertEquals("0000", main.readPinSp());
    }

    @Test
    public void recordPathWithNoVolumeShowsInformation() {
        // This test mounts no external storage, so the recording-path row shows an information
        // dialog instead of a choice, and its OK button closes it.
        settings.findViewById(R.id.set_dvr).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No external storage device found.", ((TextView) dialog.findViewById(R.id.displayNew)).getText().toString());
        dialog.findViewById(R.id.info_dialog_ok_new).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowsOpenScreensAndDescribeThemselves() {
        settings.findViewById(R.id.set_subtitle).performClick();
        assertEquals(settingSubtitle.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.set_pin).performClick();
        assertEquals(ParentalOptionsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Focus alone updates the shared description text; no click is needed.
        settings.findViewById(R.id.softUpdate).requestFocus();
        assertEquals("Software update", text(R.id.description));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setFastBootEnable).getVisibility());

        // The flag is read when the screen is built, so it is set before rebuilding. The earlier
        // screen still shows the row. On the new one the boot row is gone and the description
        // starts with the language row's text.
        Xtv.isSmart4k = true;
        settings = Robolectric.buildActivity(SettingMainActivityMag.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.setFastBootEnable).getVisibility());
        assertEquals("Language", text(R.id.description));
    }
}
