/*
 * Keeps the portal rows in serverList, mirrors every row after the first to a JSON array in
 * preferences, and remembers the chosen portal by its url. onCreate reads the stored rows, builds
 * the adapter over the same list and wires the row clicks. Each click, long click or dialog
 * confirm changes serverList and the stored values first, then calls updatePortalList, which works
 * out which row carries the connected mark and redraws. Because the mark is found again from the
 * url on every redraw, it stays with its portal when rows shift.
 */
package demo.stbemu.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lintv.R;

import demo.stbemu.portal.adapter.HomePortalMagAdapter;
import demo.stbemu.portal.widget.RecyclerViewPortalMag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal list. Row 0 adds a portal, a click on another row connects to that portal, a long
 * click removes it. The portals and the connected one are stored.
 */
public class portalSetMagActivity extends Activity {
    /**
     * Index 0 is the add row that readPortalList puts first, and it is never removed or stored, so
     * stored portals sit at index 1 onward and adapter positions equal list indices.
     */
    private final List<serverData> serverList = new ArrayList<>();
    private HomePortalMagAdapter adapter;
    private SharedPreferences portalSp;

    /**
     * One portal. isHidePortal shows a mask in place of the url.
     */
    public static class serverData {
        public String serverName;
        public String url;
        public boolean isHidePortal;

        public serverData(String serverName, String url, boolean isHidePortal) {
            this.serverName = serverName;
            this.url = url;
            this.isHidePortal = isHidePortal;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portal_set_mag);
        // Holds two keys: "portals", the JSON array of rows from index 1, and "connected", the url
        // of the chosen portal.
        portalSp = getSharedPreferences("portalSPF", Context.MODE_PRIVATE);
        readPortalList();

        RecyclerViewPortalMag portalList = findViewById(R.id.portal_list);
        portalList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomePortalMagAdapter(this, serverList);
        adapter.setOnItemClickListener(new RecyclerViewPortalMag.CustomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    addPortalDialog();
                } else {
                    // The choice is stored as a url, not a position. For example, connect row 2
                    // and then remove row 1: that portal moves to row 1 and is still marked.
                    portalSp.edit().putString("connected", serverList.get(position).url).apply();
                    updatePortalList();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Removing the connected portal leaves its url stored, so no row is marked until a
                // portal with that url is added again.
                if (position > 0) {
                    serverList.remove(position);
                    savePortalList();
                    updatePortalList();
                }
            }
        });
        portalList.setAdapter(adapter);
        updatePortalList();
    }

    private void readPortalList() {
        serverList.clear();
        // Rebuilt first on every read, so the add row stays at index 0.
        serverList.add(new serverData(getString(R.string.add_portal), "", false));
        try {
            // On a first run nothing is stored, the default "[]" applies, and only the add row
            // shows.
            JSONArray portals = new JSONArray(portalSp.getString("portals", "[]"));
            for (int i = 0; i < portals.length(); i++) {
                JSONObject portal = portals.getJSONObject(i);
                // getString throws when "name" or "url" is missing, while "hide" is optional and
                // false when absent. An exception ends the loop but keeps the rows read before it,
                // so a bad third entry leaves only the first two portals.
                serverList.add(new serverData(portal.getString("name"), portal.getString("url"), portal.optBoolean("hide")));
            }
        } catch (Exception e) {
        }
    }

    private void savePortalList() {
        try {
            JSONArray portals = new JSONArray();
            // subList skips the add row, so its label is never written as a portal.
            for (serverData server : serverList.subList(1, serverList.size())) {
                portals.put(new JSONObject().put("name", server.serverName).put("url", server.url).put("hide", server.isHidePortal));
            }
            // apply changes the in-memory value at once and writes to disk later, so the following
            // updatePortalList already sees it.
            portalSp.edit().putString("portals", portals.toString()).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Marks the stored connected portal and redraws the rows.
     */
    private void updatePortalList() {
        String connected = portalSp.getString("connected", "");
        // Stays -1 when no row has the stored url, and then no row is marked. With duplicate urls
        // the loop keeps going, so the last matching row wins.
        int connectedIndex = -1;
        for (int i = 1; i < serverList.size(); i++) {
            if (serverList.get(i).url.equals(connected)) {
                connectedIndex = i;
            }
        }
        // Set before notifyDataSetChanged so the rows that are redrawn read the new index.
        adapter.setIsPlaying(connectedIndex);
        adapter.notifyDataSetChanged();
    }

    private void addPortalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog1);
        final AlertDialog dialog = builder.create();
        // A text view set before show keeps the window able to take keyboard input.
        dialog.setView(new EditText(this));
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.add_portal_mag, null);
        EditText portalName = view.findViewById(R.id.portal_name);
        EditText portalUrl = view.findViewById(R.id.portal_url);
        Button ok = view.findViewById(R.id.add_portal_ok);
        ok.setOnClickListener(v -> {
            String url = portalUrl.getText().toString().trim();
            // A url that is blank after trimming adds nothing, but the dialog still closes. The
            // name may be empty.
            if (!url.isEmpty()) {
                serverList.add(new serverData(portalName.getText().toString().trim(), url, false));
                savePortalList();
                updatePortalList();
            }
            dialog.dismiss();
        });
        portalName.requestFocus();
        // Done after show, once the alert dialog has built its own content, so this layout
        // replaces that content rather than being overridden by it.
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Together with the zero decor padding below, this lets the add form fill the whole
        // screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }
}
