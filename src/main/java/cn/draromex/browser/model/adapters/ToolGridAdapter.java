package cn.draromex.browser.model.adapters;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.draromex.browser.R;

/**
 * The five cells of the tool menu grid, in the order the menus handle their positions: add
 * bookmark, bookmarks/history, share, downloads, traceless mode. The traceless cell shows whether
 * the mode is on (default pref isNoHistory false) as it was when the items were last reloaded.
 */
public class ToolGridAdapter extends BaseAdapter {

    private static final String[] LABELS = {"添加收藏", "收藏/历史", "分享", "下载管理", "无痕模式"};

    private final Context context;
    private boolean traceless;

    public ToolGridAdapter(Context context) {
        this.context = context;
        reloadItems();
    }

    /** Reads the traceless mode again; call notifyDataSetChanged after it. */
    public void reloadItems() {
        traceless = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNoHistory", true);
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        return LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tool_grid_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tool_grid_text);
        text.setText(LABELS[position]);
        boolean on = position == 4 && traceless;
        text.setTextColor(on ? Color.parseColor("#de3031") : Color.parseColor("#333333"));
        text.setBackgroundResource(on ? R.drawable.tool_grid_on : R.drawable.tool_grid_off);
        return convertView;
    }
}
