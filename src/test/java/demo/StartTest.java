/*
 * Robolectric tests of the launcher's menu list. The first test clicks each position and checks
 * which activity is started or whether the launcher finishes. The second turns the menu lock on
 * with a known PIN. It checks that the settings entry first shows a PIN dialog, which must be
 * answered correctly, through simulated remote digit keys, before anything is started.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.portal.portalSetMagActivity;
import demo.stbemu.ui.AboutMagActivity;
import demo.stbemu.ui.ByWebViewActivity;
import demo.stbemu.ui.SettingMainActivityMag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void menuOpensEachScreenAndExitCloses() {
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.list_dialog);
        // Listed in menu order: position 0 opens the portal screen, 1 the settings and 2 the about
        // screen.
        Class<?>[] screens = {portalSetMagActivity.class, SettingMainActivityMag.class, AboutMagActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Position 3 is exit: it finishes the launcher instead of starting an activity.
        menu.performItemClick(null, 3, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuLockAsksForTheMenuPinBeforeSettings() {
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        main.setMenuPinSw(true);
        main.setSaveMenuNewPin("1212");
        ((ListView) main.findViewById(R.id.list_dialog)).performItemClick(null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.pinEditText);
        type(pin, "0000");
        assertTrue(dialog.isShowing());
        assertEquals("PIN code mismatch!", ((TextView) dialog.findViewById(R.id.pinInfo)).getText().toString());
        // With a wrong PIN the dialog stays open and no activity has been started.
        assertNull(shadowOf(main).getNextStartedActivity());
        type(pin, "1212");
        assertFalse(dialog.isShowing());
        assertEquals(SettingMainActivityMag.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Presses the digit keys of a remote, one by one, in the PIN field. */
    private static void type(EditText pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Digit key codes KEYCODE_0 to KEYCODE_9 are consecutive, so '7' gives KEYCODE_0 + 7,
            // which is KEYCODE_7. Only the characters '0' to '9' map to valid keys.
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
    }
}
