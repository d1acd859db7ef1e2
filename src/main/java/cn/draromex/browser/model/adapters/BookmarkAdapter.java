/*
 * Binds each cursor row's title and url to a bookmark row view. One shared delete listener serves
 * every row and tells rows apart by the id stored in the button's tag. setEditMode shows or hides
 * every delete button by rebinding the visible rows.
 */
package cn.draromex.browser.model.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.draromex.browser.R;

/**
 * The bookmark rows (title, url) of BookmarksListFragment. In edit mode each row shows a delete
 * button whose tag is the bookmark id (Long).
 */
public class BookmarkAdapter extends CursorAdapter {

    /**
     * One listener serves every row. It finds the bookmark by reading the Long tag of the clicked
     * view.
     */
    private View.OnClickListener deleteListener;
    /**
     * Starts false, so delete buttons stay hidden until setEditMode(true) is called.
     */
    private boolean editMode;

    public BookmarkAdapter(Context context, Cursor cursor, View.OnClickListener deleteListener) {
        super(context, cursor, 0);
        this.deleteListener = deleteListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds the visible rows so each delete button's visibility follows the new mode.
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.bm_bookmark_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must contain columns named title, url and _id.
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        ((TextView) view.findViewById(R.id.bm_bookmark_title)).setText(TextUtils.isEmpty(title) ? url : title);
        ((TextView) view.findViewById(R.id.bm_bookmark_url)).setText(url);
        View deleteButton = view.findViewById(R.id.bm_bookmark_delete);
        // GONE rather than INVISIBLE, so outside edit mode the button takes no space in the row.
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The tag is reset on every bind, because a recycled row view must carry the id of the
        // bookmark it now shows.
        deleteButton.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
        deleteButton.setOnClickListener(deleteListener);
    }
}
