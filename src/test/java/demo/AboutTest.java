/*
 * Checks that the about screen shows the app version. With nothing stored, it must show this
 * device's MAC and an empty expiry. Once "mac" and "expire_date" are written to the launcher's
 * preferences, a newly built about screen must show those values instead.
 */
package demo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.ui.AboutMagActivity;
import demo.stbemu.ui.ByWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private String text(AboutMagActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionMacAndExpiryDate() {
        // The launcher is built first so the settings reached through it exist before the about
        // screen reads them.
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        AboutMagActivity about = Robolectric.buildActivity(AboutMagActivity.class).setup().get();
        assertEquals(Xtv.AppVersionAboutMag, text(about, R.id.appVersion));
        assertEquals(main.getMacAddress(), text(about, R.id.macId));
        assertEquals("", text(about, R.id.expireDate));

        // Written with commit into the same "settingSPF" file the launcher reads, so the next
        // about screen finds the values.
        main.getSharedPreferences("settingSPF", Context.MODE_PRIVATE).edit()
                .putString("mac", "00:1A:79:00:00:01").putString("expire_date", "2027-06-30").commit();
        // Rebuilt so that creation reads the newly stored values.
        about = Robolectric.buildActivity(AboutMagActivity.class).setup().get();
        assertEquals("00:1A:79:00:00:01", text(about, R.id.macId));
        assertEquals("2027-06-30", text(about, R.id.expireDate));
    }
}
