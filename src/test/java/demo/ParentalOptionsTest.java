/*
 * Drives the parental options screen through its PIN dialog and switches, and checks the results
 * through the launcher's read methods. Changing a PIN takes three four-digit entries: the current
 * PIN, the new PIN, then the same PIN again to confirm. Each test starts from stored defaults, so
 * 0000 is the current PIN for both locks.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.ui.ByWebViewActivity;
import demo.stbemu.ui.ParentalOptionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParentalOptionsTest {
    private ByWebViewActivity main;
    private ParentalOptionsActivity options;

    @Before
    public void open() {
        // The launcher is built first so the options screen can reach the stored settings through
        // it.
        main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        options = Robolectric.buildActivity(ParentalOptionsActivity.class).setup().get();
    }

    /** Types four digits into the PIN dialog and returns the title and the message it then shows. */
    private String enter(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pinEditText)).setText(pin);
        // Read right after setText, because the text watcher runs synchronously on that call.
        return ((TextView) dialog.findViewById(R.id.pinTitle)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.pinInfo)).getText();
    }

    @Test
    public void changeParentalPinInThreeSteps() {
        options.findViewById(R.id.changeParentalPin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong current PIN keeps the dialog at the first step and shows the mismatch message.
        assertEquals("Enter PIN|PIN code mismatch!", enter(dialog, "1234"));
        // The default 0000 is accepted, and the message clears as the step moves on.
        assertEquals("Input new PIN code.|", enter(dialog, "0000"));
        assertEquals("Confirm new PIN code.|", enter(dialog, "4321"));
        // A matching confirmation closes the dialog and resets its title for the next use.
        assertEquals("Enter PIN|", enter(dialog, "4321"));
        assertFalse(dialog.isShowing());
        // Both parental readers return the new PIN, while the menu PIN stays at its default.
        assertEquals("4321", main.readPinSp());
        assertEquals("4321", main.readPinSpMag());
        assertEquals("0000", main.readMenuPin());
    }

    @Test
    public void menuPinConfirmMismatchGoesBackToNewPin() {
        options.findViewById(R.id.changeMenuPin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "0000");
        enter(dialog, "1111");
        // A confirmation that differs from the new PIN goes back to the new-PIN step, so entering
        // 3333 twice then succeeds.
        assertEquals("Input new PIN code.|PIN code mismatch!", enter(dialog, "2222"));
        enter(dialog, "3333");
        enter(dialog, "3333");
        assertEquals("3333", main.readMenuPin());
        // Changing the menu PIN leaves the parental PIN at its default.
        assertEquals("0000", main.readPinSp());
    }

    @Test
    public void switchesAreStoredDescriptionsFollowFocusBackCloses() {
        // A click on a row toggles its switch and stores the new state right away.
        options.findViewById(R.id.adultPinEnable).performClick();
        options.findViewById(R.id.setMenuPinEnable).performClick();
        assertTrue(main.readAdultPinSw() && main.readMenuPinSw());
        // A newly created screen must show the stored switch state.
        ParentalOptionsActivity reopened = Robolectric.buildActivity(ParentalOptionsActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.adultPinEnableSw)).isChecked());
        reopened.findViewById(R.id.adultPinEnable).performClick();
        assertFalse(((Switch) reopened.findViewById(R.id.adultPinEnableSw)).isChecked());
        assertFalse(main.readAdultPinSw());

        // Focusing a row must put that row's text in the shared description area.
        reopened.findViewById(R.id.changeMenuPin).requestFocus();
        assertEquals(reopened.getString(R.string.change_menu_lock_pin),
                ((TextView) reopened.findViewById(R.id.description)).getText().toString());
        reopened.findViewById(R.id.backToButton).performClick();
        assertTrue(reopened.isFinishing());
    }
}
