/*
 * Supplies the rows of an adapter-backed list from an array of string resource ids, one text row
 * per id. The row at the selected index is drawn in a highlight color and the others in a default
 * color. Row views are reused through a holder stored in each view's tag.
 */
package demo.stbemu.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lintv.R;

public class optionListAdapterMag extends BaseAdapter {
    private Context context;
    private int[] items_name;
    /**
     * Defaults to 0, so the first row is highlighted until setIndex is called.
     */
    private int selectIndex;

    public optionListAdapterMag(Context context, int[] items_name) {
        this.context = context;
        this.items_name = items_name;
    }

    @Override
    public int getCount() {
        return items_name.length;
    }

    /**
     * getItem and getItemId carry no data, so callers go by position.
     */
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
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.player_setting_list_item_mag, null);
            vh = new ViewHolder();
            vh.tv = convertView.findViewById(R.id.player_setting_list_item2_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        try {
            // The array holds resource ids, so setText(int) looks up the string for each one.
            vh.tv.setText(items_name[position]);
        }catch (Exception e){
        }

        if (position == selectIndex) {
            vh.tv.setTextColor(Color.parseColor("#eada08"));
        } else {
            vh.tv.setTextColor(Color.parseColor("#dedede"));
        }

        return convertView;
    }

    /**
     * Only stores the index; rows already drawn keep their color until the list binds them again.
     */
    public void setIndex(int index) {
        selectIndex = index;
    }
    private class ViewHolder {
        TextView tv;
    }


}
