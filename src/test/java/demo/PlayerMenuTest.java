/*
 * Checks that both player setting menus list the same four rows, each with a name and an icon,
 * including when row views are reused. Also checks that the option list adapter shows the selected
 * row's text in a different color from the others.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lintv.R;

import demo.stbemu.ui.optionListAdapterMag;
import demo.stbemu.ui.playerSetListAdapter;
import demo.stbemu.ui.playerSetListAdapterVlc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playerMenusShowFourRowsWithIconAndName() {
        String[] names = {"Audio track", "Subtitle", "Aspect ratio", "Sleep"};
        for (BaseAdapter adapter : new BaseAdapter[]{new playerSetListAdapter(app), new playerSetListAdapterVlc(app)}) {
            assertEquals(4, adapter.getCount());
            // Each row's view is passed back as convertView for the next row, so the loop also
            // proves that a reused view gets the new row's name and icon.
            View reused = null;
            for (int i = 0; i < 4; i++) {
                reused = adapter.getView(i, reused, new FrameLayout(app));
                assertEquals(names[i], ((TextView) reused.findViewById(R.id.player_setting_list_item_tv)).getText().toString());
                assertNotNull(((ImageView) reused.findViewById(R.id.logo_icon)).getDrawable());
            }
        }
    }

    @Test
    public void optionListHighlightsTheSelectedRow() {
        // The rows come from string resources that read "OFF" and "1 s".
        optionListAdapterMag adapter = new optionListAdapterMag(app, new int[]{R.string.OFF, R.string.buffer_time_1s});
        // Marks row 1 as the selected row.
        adapter.setIndex(1);
        TextView first = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.player_setting_list_item2_tv);
        TextView second = adapter.getView(1, null, new FrameLayout(app)).findViewById(R.id.player_setting_list_item2_tv);
        assertEquals("OFF", first.getText().toString());
        // #dedede marks an unselected row and #eada08 the selected one.
        assertEquals(Color.parseColor("#dedede"), first.getCurrentTextColor());
        assertEquals("1 s", second.getText().toString());
        assertEquals(Color.parseColor("#eada08"), second.getCurrentTextColor());
    }
}
