/*
 * Shows an empty list at once and fills it when a background walk of external storage finishes.
 * The walk collects folders into a local list that is copied into floders only on the UI thread,
 * so the adapter's data never changes off that thread. Tapping a row passes that folder to the
 * grid screen as a Parcelable extra and waits for its result. A RESULT_OK result closes this
 * screen and hands the same data to its caller.
 */
package com.fy.common.pictrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fy.common.BaseActivity;
import com.sytedex.webx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders on external storage that hold images. Choosing one opens
 * SdcardImageGridActivirty, and its RESULT_OK result is handed back to this screen's caller.
 */
public class SdCardImageDirActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int REQUEST_GRID = 1;
    private ListView listView;
    private final List<ImageFloder> floders = new ArrayList<ImageFloder>();
    private DirAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageView(R.layout.activity_sdcard_image_dir);
        setTitle("选择相册");
        listView = (ListView) findViewById(R.id.id_listView);
        adapter = new DirAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Walking the storage can take a while, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFloder> found = new ArrayList<ImageFloder>();
                // The walk starts at the storage root and visits every folder under it, however
                // deep.
                scan(Environment.getExternalStorageDirectory(), found);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floders.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Adds every folder under dir that directly holds images that the grid lists; hidden folders
     * are skipped.
     */
    private void scan(File dir, List<ImageFloder> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that cannot be read, and that folder is skipped
        // along with everything under it.
        if (files == null) {
            return;
        }
        int count = 0;
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Folders whose names start with a dot, e.g. .thumbnails, are not entered, and
                // nothing under them is listed.
                if (!name.startsWith(".")) {
                    scan(file, found);
                }
            } else if (SdcardImageGridActivirty.IMAGE_FILTER.accept(dir, name)) {
                // Only files directly inside dir are counted. A folder with 3 images and a
                // subfolder of 5 is listed as 3, and the subfolder appears as its own row with 5.
                count++;
            }
        }
        if (count > 0) {
            // A folder is added after its subfolders, so a deeper folder appears earlier in the
            // list than its parent.
            found.add(new ImageFloder(dir.getAbsolutePath(), dir.getName(), count));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SdcardImageGridActivirty.class);
        // position indexes floders directly because the adapter shows that list in the same order.
        intent.putExtra("root_dir", floders.get(position));
        startActivityForResult(intent, REQUEST_GRID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled grid leaves the folder list open for another choice.
        if (requestCode == REQUEST_GRID && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return floders.size();
        }

        @Override
        public Object getItem(int position) {
            return floders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only its two texts are reset below.
            if (convertView == null) {
                // This is the platform's two-line row: the folder name in text1 and the image
                // count in text2.
                convertView = LayoutInflater.from(SdCardImageDirActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ImageFloder floder = floders.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(floder.getName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(floder.getCount() + "张");
            return convertView;
        }
    }
}
