/*
 * Groups history rows by calendar day for an expandable list. The constructor walks the cursor
 * once, starts a new group each time the formatted day changes, builds a HistoryItem per row and
 * closes the cursor. After that, the adapter serves only its own lists. Each child row shows a
 * favicon, a title (or the url when the title is empty) and a star check box. Changing the star
 * updates the item first and then calls the listener supplied by the caller.
 */
package cn.draromex.browser.model.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.model.items.HistoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The history grouped by day of visit (today, yesterday, then the date), latest first. Each row
 * has a star check box: its tag is the record id (Long), its state the bookmark flag.
 */
public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Built once from the context passed to the constructor.
     */
    private LayoutInflater inflater;
    /**
     * Receives star changes after the item is updated. buttonView carries the record id as its
     * tag.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    /**
     * Applied to each favicon view as both width and height.
     */
    private int faviconSize;
    /**
     * Parallel to groups: index i titles groups.get(i).
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<List<HistoryItem>> groups = new ArrayList<>();

    /**
     * Rows must come in date order, so that each day's rows are adjacent. Otherwise a day is split
     * into several groups with the same title. The cursor is read from its current position to the
     * end and then closed, so the caller must not use it afterwards.
     */
    public HistoryExpandableAdapter(Context context, CompoundButton.OnCheckedChangeListener checkListener, Cursor historyCursor, int dateColumnIndex, int faviconSize) {
        this.inflater = LayoutInflater.from(context);
        this.checkListener = checkListener;
        this.faviconSize = faviconSize;

        // Only the day part is kept, so every visit within the same calendar day maps to the same
        // key.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String today = dayFormat.format(calendar.getTime());
        // Today and yesterday are computed once, here. A list left open past midnight keeps its
        // old labels until the adapter is rebuilt.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = dayFormat.format(calendar.getTime());

        String lastDay = null;
        while (historyCursor.moveToNext()) {
            // The column holds epoch milliseconds, which SimpleDateFormat accepts as a Number.
            String day = dayFormat.format(historyCursor.getLong(dateColumnIndex));
            // For example, rows from today at 09:00, today at 08:00, yesterday and three days ago
            // make three groups: the today label with two rows, the yesterday label, and the plain
            // yyyy-MM-dd day of the last row.
            if (!day.equals(lastDay)) {
                groupTitles.add(day.equals(today) ? context.getString(R.string.bm_history_today)
                        : day.equals(yesterday) ? context.getString(R.string.bm_history_yesterday) : day);
                groups.add(new ArrayList<HistoryItem>());
                lastDay = day;
            }
            // A null blob leaves favicon null, and getChildView then shows the default icon.
            byte[] icon = historyCursor.getBlob(historyCursor.getColumnIndex("favicon"));
            Bitmap favicon = icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
            // A row always goes into the newest group. One exists because the first row always
            // starts a group, since lastDay begins as null.
            groups.get(groups.size() - 1).add(new HistoryItem(
                    historyCursor.getLong(historyCursor.getColumnIndex("_id")),
                    historyCursor.getString(historyCursor.getColumnIndex("title")),
                    historyCursor.getString(historyCursor.getColumnIndex("url")),
                    historyCursor.getInt(historyCursor.getColumnIndex("bookmark")) == 1,
                    favicon));
        }
        // The data now lives in groups, so the cursor is no longer needed.
        historyCursor.close();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the history record ids from the _id column.
        return groups.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // False, because group ids are only positions.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bm_history_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.bm_history_group_title)).setText(groupTitles.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bm_history_child, parent, false);
        }
        final HistoryItem item = groups.get(groupPosition).get(childPosition);

        ImageView faviconView = (ImageView) convertView.findViewById(R.id.bm_history_favicon);
        // The size is set on every bind, so it holds even on a recycled view.
        faviconView.getLayoutParams().width = faviconSize;
        faviconView.getLayoutParams().height = faviconSize;
        // The image is reset on both branches, so a recycled view never keeps another row's
        // favicon.
        if (item.getFavicon() != null) {
            faviconView.setImageBitmap(item.getFavicon());
        } else {
            faviconView.setImageResource(R.drawable.bm_favicon_default);
        }
        ((TextView) convertView.findViewById(R.id.bm_history_title)).setText(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle());
        ((TextView) convertView.findViewById(R.id.bm_history_url)).setText(item.getUrl());

        // The listener is set after the state, so binding a row writes nothing.
        CheckBox star = (CheckBox) convertView.findViewById(R.id.bm_history_star);
        // A recycled view still carries the previous row's listener. Without clearing it,
        // setChecked below would mark the old item and notify checkListener about it.
        star.setOnCheckedChangeListener(null);
        // The tag is the id that checkListener reads to know which record changed.
        star.setTag(item.getId());
        star.setChecked(item.isBookmark());
        star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updating the item first keeps the star right when the row is scrolled away and
                // bound again. After that, the caller's listener handles the change.
                item.setBookmark(isChecked);
                checkListener.onCheckedChanged(buttonView, isChecked);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows can be clicked.
        return true;
    }
}
