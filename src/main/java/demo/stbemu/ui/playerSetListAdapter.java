/*
 * Shows a fixed list of four player-setting rows (audio track, subtitle, aspect ratio, sleep),
 * each an icon and a label. getView picks both from two parallel resource arrays by row position,
 * and reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package demo.stbemu.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lintv.R;

public class playerSetListAdapter extends BaseAdapter {
	/**
	 * Parallel to items_name: index i holds the icon for the row labelled items_name[i].
	 */
	private int[] items_img = { R.drawable.audio_track_icon, R.drawable.subtitle_icon,
			R.drawable.aspect_ratio_icon, R.drawable.sleep_icon};
	private int[] items_name = {R.string.AudioTrack, R.string.Subtitle,
			R.string.AspectRatio, R.string.Sleep};

	private Context context;
	/**
	 * Row count given to the list; positions 0 to 3 index both arrays.
	 */
	int size = 4;

	public playerSetListAdapter(Context context) {

		this.context = context;
	}

	@Override
	public int getCount() {

		return size;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// With no recycled row, a new one is inflated and its two child views are cached in the
		// tag, so later reuse skips the lookups.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.player_setting_list_item1, null);
			holder = new ViewHolder();

			holder.tv = convertView
					.findViewById(R.id.player_setting_list_item_tv);
			holder.logo = convertView.findViewById(R.id.logo_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An exception while binding, for example a position past 3, is caught and the row is
		// returned as it stands.
		try {
		holder.logo.setImageResource(items_img[position]);
		holder.tv.setText(items_name[position]);
		}catch (Exception e) {}

		return convertView;
	}

	private class ViewHolder {
		TextView tv;
		ImageView logo;
	}
}
