/*
 * Drives the portal screen through its RecyclerView: adding, connecting, removing and reloading
 * portals, masking hidden urls, focus by D-pad and hover, and scrolling at the list edge. Portals
 * are set up either through the add dialog or by writing a JSON array into "portalSPF" before the
 * screen is built. Each check reads rows only after a forced layout.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lintv.R;

import demo.stbemu.portal.portalSetMagActivity;
import demo.stbemu.ui.ByWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PortalListTest {
    private RecyclerView list;

    /**
     * Runs pending main-thread work, then measures and lays out at 1280 by 720 so the row at that
     * position has a view holder. Calling it before each read picks up the changes posted by
     * notifyDataSetChanged.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 720);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void addPortal(String name, String url) {
        // A click on row 0 opens the add dialog.
        row(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.portal_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.portal_url)).setText(url);
        dialog.findViewById(R.id.add_portal_ok).performClick();
    }

    @Test
    public void addConnectAndRemovePortals() {
        // The launcher is built first, as the screens under test expect it to exist.
        Robolectric.buildActivity(ByWebViewActivity.class).setup();
        ActivityController<portalSetMagActivity> controller = Robolectric.buildActivity(portalSetMagActivity.class).setup();
        list = controller.get().findViewById(R.id.portal_list);
        // With nothing stored, only the add row is shown.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Add portal", text(0, R.id.portalType));

        addPortal("Home", "http://portal.example/c/");
        addPortal("Office", "http://office.example/c/");
        assertEquals("Home", text(1, R.id.serverName));
        assertEquals("http://office.example/c/", text(2, R.id.serverLink));

        // Connecting row 2 must mark only that row.
        row(2).performClick();
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.isConnected).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.isConnected).getVisibility());

        // Removing Home shifts Office up to row 1, and the mark follows it because the connected
        // portal is stored by url.
        row(1).performLongClick();
        assertEquals("Office", text(1, R.id.serverName));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.isConnected).getVisibility());

        // the list and the connected portal are remembered
        list = Robolectric.buildActivity(portalSetMagActivity.class).setup().get().findViewById(R.id.portal_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.isConnected).getVisibility());
    }

    @Test
    public void hiddenPortalShowsAMaskInPlaceOfItsAddress() {
        Robolectric.buildActivity(ByWebViewActivity.class).setup().get().getSharedPreferences("portalSPF", 0).edit()
                .putString("portals", "[{\"name\":\"Hotel\",\"url\":\"http://hotel.example/c/\",\"hide\":true}]").commit();
        list = Robolectric.buildActivity(portalSetMagActivity.class).setup().get().findViewById(R.id.portal_list);
        assertEquals("Hotel", text(1, R.id.serverName));
        // A portal stored with "hide" set to true shows this mask in place of its url.
        assertEquals("****************", text(1, R.id.serverLink));
    }

    @Test
    public void dpadMovesFocusAndFocusScalesTheRow() {
        Robolectric.buildActivity(ByWebViewActivity.class).setup();
        list = Robolectric.buildActivity(portalSetMagActivity.class).setup().get().findViewById(R.id.portal_list);
        addPortal("Home", "http://portal.example/c/");
        // From the add row, D-pad down must move focus one row and select that row's icon.
        row(0).requestFocus();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(row(1), list.getFocusedChild());
        assertEquals(true, row(1).findViewById(R.id.add_icon).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of focus animation the focused row is scaled to 1.07.
        assertEquals(1.07f, row(1).getScaleX(), 0.001f);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(row(0), list.getFocusedChild());
        assertEquals(false, row(1).findViewById(R.id.add_icon).isSelected());

        // hovering a row focuses it; leaving it takes the focused look away
        row(1).dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 100, 40, 0));
        assertEquals(row(1), list.getFocusedChild());
        row(1).dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_EXIT, 100, 40, 0));
        assertEquals(false, row(1).findViewById(R.id.add_icon).isSelected());
    }

    @Test
    public void dpadDownAtTheListEdgeStepsOneRow() {
        // Twenty portals are more than fit in 720 px, so rows remain below the last one laid out.
        StringBuilder portals = new StringBuilder("[");
        for (int i = 1; i <= 20; i++) {
            portals.append("{\"name\":\"Portal ").append(i).append("\",\"url\":\"http://p").append(i).append(".example/c/\"},");
        }
        Robolectric.buildActivity(ByWebViewActivity.class).setup().get().getSharedPreferences("portalSPF", 0).edit()
                .putString("portals", portals.append("]").toString()).commit();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // a key before the list's first layout goes to the default handling
        RecyclerView notLaidOut = Robolectric.buildActivity(portalSetMagActivity.class).create().get().findViewById(R.id.portal_list);
        assertEquals(false, notLaidOut.dispatchKeyEvent(down));

        list = Robolectric.buildActivity(portalSetMagActivity.class).setup().get().findViewById(R.id.portal_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child is the lowest row that has been laid out.
        View last = list.getChildAt(list.getChildCount() - 1);
        last.requestFocus();
        list.dispatchKeyEvent(down);
        // Two seconds lets the scroll and the focus change settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Focus must land exactly one position below the row that had it.
        assertEquals(list.getChildAdapterPosition(last) + 1, list.getChildAdapterPosition(list.getFocusedChild()));
    }
}
