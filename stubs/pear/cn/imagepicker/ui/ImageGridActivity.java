/*
 * Stand-in for the image picker's gallery screen (pear.cn.imagepicker.ui.ImageGridActivity). It
 * lists the image files in the device's Pictures folder; the user ticks up to EXTRA_SELECT_LIMIT of
 * them and "完成" returns them as the picker does: resultCode 1004, extra "extra_result_items"
 * (ArrayList<ImageItem>). Back returns RESULT_CANCELED.
 */
package pear.cn.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pear.cn.imagepicker.bean.ImageItem;

public class ImageGridActivity extends Activity {

    public static final String EXTRA_SELECT_LIMIT = "select_limit";
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getIntExtra(EXTRA_SELECT_LIMIT, 9);
        // Only files directly in the public Pictures folder are listed, as names without
        // thumbnails; the picker's grid shows images from the device's whole media store.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)$")) {
                    images.add(file);
                    names.add(file.getName());
                }
            }
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageItem> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                // Ticks past the limit are not blocked; the extra ones are dropped in list order
                // here, while the picker refuses a pick beyond the limit.
                for (int i = 0; i < images.size() && picked.size() < limit; i++) {
                    if (checked.get(i)) {
                        ImageItem item = new ImageItem();
                        item.path = images.get(i).getAbsolutePath();
                        picked.add(item);
                    }
                }
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, picked));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
