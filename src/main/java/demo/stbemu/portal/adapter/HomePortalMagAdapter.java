/*
 * Binds a list of portal server entries into the focusable rows of RecyclerViewPortalMag. It
 * supplies the row layout, the view holder, per-row text and focus effects to the CustomAdapter
 * base. Row 0 is drawn as an add entry, and every other row as a named server with its link or a
 * masked link. One row, chosen through setIsPlaying, shows a connected marker. Focus callbacks
 * from the base scale a row up or back and record the last focused position, which callers read
 * through getItemFocusPosition.
 */
package demo.stbemu.portal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lintv.R;

import demo.stbemu.portal.portalSetMagActivity;
import demo.stbemu.portal.widget.RecyclerViewPortalMag;

import java.util.List;

public class HomePortalMagAdapter extends RecyclerViewPortalMag.CustomAdapter<Integer> {
    List<portalSetMagActivity.serverData> datas;
    /**
     * Position of the row that shows the connected marker; it starts at 200 until setIsPlaying
     * replaces it.
     */
    private int isConnectedIndex = 200;
    /**
     * Updated on every focus gain and never reset on focus loss, so it keeps the last focused row.
     */
    public int ItemFocusPosition = 0;

    public HomePortalMagAdapter(Context context, List<portalSetMagActivity.serverData> data) {
        super(context, data);
        datas = data;
    }

    @Override
    protected RecyclerView.ViewHolder onSetViewHolder(View view) {
        return new PortalViewHolder(view);
    }

    @Override
    protected int onSetItemLayout() {
        return R.layout.portal_mag_item;
    }

    @Override
    protected void onSetItemData(RecyclerView.ViewHolder viewHolder, int position) {
        PortalViewHolder holder = (PortalViewHolder) viewHolder;

        try {
            // The first entry uses the portalType label and add icon instead of the name and link.
            // Every TextView and icon is set on both paths because recycled holders keep whatever
            // the previous row left in them.
            if (position == 0) {
                holder.addIcon.setVisibility(View.VISIBLE);
                holder.serverName.setVisibility(View.GONE);
                holder.portalType.setText(datas.get(position).serverName);
                holder.serverLink.setText("");
            } else {
                holder.serverName.setVisibility(View.VISIBLE);
                holder.portalType.setText("");
                holder.addIcon.setVisibility(View.GONE);
                holder.serverName.setText(datas.get(position).serverName);
                // Hidden portals show a fixed mask in place of the URL.
                if (datas.get(position).isHidePortal) {
                    holder.serverLink.setText("****************");
                } else {
                    holder.serverLink.setText(datas.get(position).url);
                }
            }

            if (position == isConnectedIndex) {
                holder.isConnected.setVisibility(View.VISIBLE);
            } else {
                holder.isConnected.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onItemFocus(View itemView, int position) {
        itemView.findViewById(R.id.add_icon).setSelected(true);
        // While focused, the row scales to 107% and rises by 1 on Z; onItemGetNormal animates both
        // back to 1.0 and 0.
        ViewCompat.animate(itemView).scaleX(1.07f).scaleY(1.07f).translationZ(1.0f).start();
        ItemFocusPosition = position;
    }

    @Override
    protected void onItemGetNormal(View itemView, int position) {
        itemView.findViewById(R.id.add_icon).setSelected(false);
        ViewCompat.animate(itemView).scaleX(1.0f).scaleY(1.0f).translationZ(0.0f).start();
    }

    @Override
    protected int getCount() {
        return mData.size();
    }

    public void setIsPlaying(int index) {
        isConnectedIndex = index;
    }

    public int getItemFocusPosition(){
        return ItemFocusPosition;
    }

    private class PortalViewHolder extends RecyclerView.ViewHolder {
        TextView serverName;
        TextView serverLink;
        TextView isConnected;
        ImageView addIcon;
        TextView portalType;

        PortalViewHolder(View itemView) {
            super(itemView);
            serverName = itemView.findViewById(R.id.serverName);
            serverLink = itemView.findViewById(R.id.serverLink);
            addIcon = itemView.findViewById(R.id.add_icon);
            portalType = itemView.findViewById(R.id.portalType);
            isConnected = itemView.findViewById(R.id.isConnected);
        }
    }
}
