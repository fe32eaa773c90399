package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lintv.R;

import demo.stbemu.portal.portalSetMagActivity;
import demo.stbemu.ui.AboutMagActivity;
import demo.stbemu.ui.ByWebViewActivity;
import demo.stbemu.ui.SettingMainActivityMag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void menuOpensEachScreenAndExitCloses() {
        ByWebViewActivity main = Robolectric.buildActivity(ByWebViewActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.list_dialog);
        Class<?>[] screens = {portalSetMagActivity.class, SettingMainActivityMag.class, AboutMagActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        menu.performItemClick(null, 3, 0);
        assertTrue(main.isFinishing());
    }
}
