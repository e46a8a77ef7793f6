/*
 * Feeds a navigation drawer list from two parallel arrays, one title and one icon resource per
 * row, and inflates a row layout only when no recycled view is offered.
 */
package vpn.turbovpn.vpnmaster.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vpn.turbovpn.vpnmaster.free.R;

/**
 * Drawer rows: one icon and its title each.
 */
public class NavigationListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The titles set the row count, so icons must hold at least as many entries, matched by index.
     */
    private String[] titles;
    private int[] icons;

    public NavigationListAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, and both views are set on every call, so no stale
        // icon or title survives reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_list_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.navIcon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.navTitle)).setText(titles[position]);
        return convertView;
    }
}
