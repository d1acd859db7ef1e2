/*
 * Binds NavigationItem tiles to navigation_item views in an AdapterView. getView inflates only
 * when no recycled view is handed back, then sets the icon according to the item's mod and sets
 * the title text. The list is read by position on every call.
 */
package cn.draromex.browser.model.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.model.items.NavigationItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The cells of the navigation grid: each site's icon and name. The list is the owner's; after
 * changing it the owner calls notifyDataSetChanged.
 */
public class NavigationAdapter extends BaseAdapter {

    private final Context context;
    private final List<NavigationItem> items;

    public NavigationAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when convertView is null lets the grid reuse cells that scrolled away
        // instead of building new ones.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item, parent, false);
        }
        NavigationItem item = items.get(position);
        SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.navigation_item_icon);
        // mod 0 loads the bundled drawable id. Any other mod loads iconResource as a URI through
        // the drawee view, and only when it is non-null, so Uri.parse never receives null.
        if (item.getMod() == 0) {
            icon.setImageResource(item.getIconLocal());
        } else if (item.getIconResource() != null) {
            icon.setImageURI(Uri.parse(item.getIconResource()));
        }
        ((TextView) convertView.findViewById(R.id.navigation_item_title)).setText(item.getTitle());
        return convertView;
    }
}
