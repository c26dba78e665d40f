/*
 * Shows one folder's images in a grid and lets the user tick up to nine of them. The folder
 * arrives as an ImageFloder in the "root_dir" extra, and its image files become ImageInfo entries
 * shared by the activity and its adapter. Tapping a cell flips that entry's flag and keeps a
 * running count. The title bar OK action returns the ticked paths, in grid order, under
 * SELECTED_IMAGES_PATH with RESULT_OK, then finishes.
 */
package com.fy.common.pictrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fy.common.BaseActivity;
import com.fy.common.utils.TimeUtil;
import com.sytedex.webx.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdcardImageGridActivirty extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    /**
     * Shared with the adapter, so flipping a flag here changes what the grid draws after
     * notifyDataSetChanged.
     */
    private List<ImageInfo> imageInfos;
    private ImageGridAdapter adapter;
    /**
     * Number of entries ticked so far; onItemClick keeps it in step with the flags.
     */
    private int count;

    /**
     * Extra key for the result list; CapturePicture.onActivityResult reads the same key.
     */
    public static final String SELECTED_IMAGES_PATH = "selected_images_path";

    /**
     * The image files that the grid lists; SdCardImageDirActivity counts folders with it too.
     */
    static final FilenameFilter IMAGE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Only the all-lowercase and all-uppercase suffixes pass, so a name ending in ".Jpg"
            // is left out.
            if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") ||
                    filename.endsWith(".JPG") || filename.endsWith(".PNG") || filename.endsWith(".JPEG")) {
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setPageView(R.layout.activity_sdcard_image_grid);
        setTitle("选择图片");
        // The OK action in the title bar leads to onMenuCmd, which sends the result.
        actionBar.addAction(new TitleAction(1, R.string.ok, 1));
        gridView = (GridView) findViewById(R.id.id_gridView);
        gridView.setOnItemClickListener(this);
        // Runs after gridView is found, because it attaches the adapter to the grid.
        getIntentData();
    }

    protected boolean isOpenSubHandler() {
        return false;
    }

    protected boolean isOpenNetworkListener() {
        return false;
    }

    private void getIntentData() {
        ImageFloder imageFloder = (ImageFloder) getIntent().getParcelableExtra("root_dir");
        String dirPath = imageFloder.getDir();
        File imageFile = new File(dirPath);
        // Gives bare file names, which are joined to the folder path below to make full paths.
        List<String> imagesDir = Arrays.asList(imageFile.list(IMAGE_FILTER));
        imageInfos = new ArrayList<>();
        for (String path : imagesDir) {
            imageInfos.add(new ImageInfo(dirPath + "/" + path, false));
        }
        adapter = new ImageGridAdapter(SdcardImageGridActivirty.this, imageInfos);
        gridView.setAdapter(adapter);
    }


    @Override
    public void onMenuCmd(int id) {
        // Does nothing and returns early while TimeUtil.isImmediate reports true.
        if (TimeUtil.isImmediate()) {
            return;
        }

        ArrayList<String> selectedImages = new ArrayList<String>();
        // Walks all entries in grid order, so the result keeps that order and not the order of
        // tapping.
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo != null && imageInfo.isSelect())
                selectedImages.add(imageInfo.getRealPath());
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra(SELECTED_IMAGES_PATH, selectedImages);
        // RESULT_OK is set even with nothing ticked, so the caller then gets an empty list.
        setResult(RESULT_OK, intent);
        finish();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageInfo imageInfo = imageInfos.get(position);
        // A ticked entry is always allowed to be unticked, which lowers the count.
        if (imageInfo.isSelect()) {
            imageInfo.setSelect(false);
            count--;
        } else {
            count++;
            // Caps the choice at nine: with nine ticked, a tenth tap raises count to 10, which is
            // undone and the entry stays unticked.
            if (count >= 10) {
                // the rejected image is not selected, so it must not be counted
                count--;
                Toast.makeText(this, "最多只能选择9张照片”，第10张照片勾选失败", Toast.LENGTH_SHORT).show();
                return;
            }
            imageInfo.setSelect(true);
        }

        // Redraws the grid so the tick mark and dark overlay follow the new flag.
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each entry as a thumbnail plus a tick image, reading flags from the list the activity
     * changes.
     */
    private class ImageGridAdapter extends BaseAdapter {
        private List<ImageInfo> imageInfos;
        private Context context;

        public ImageGridAdapter(Context context, List<ImageInfo> mImgs) {
            super();
            this.context = context;
            imageInfos = mImgs;
        }

        @Override
        public int getCount() {
            return imageInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return imageInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView picImageView;
            ImageView selectImageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_sdcard_image, null);
                holder.picImageView = (ImageView) convertView.findViewById(R.id.id_item_image);
                holder.selectImageView = (ImageView) convertView.findViewById(R.id.id_item_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageInfo info = imageInfos.get(position);
            String path = info.getRealPath();
            // Each bind asks the loader for this row's path, since a recycled cell may still show
            // an earlier row's image.
            SdcardImageLoader.getInstance(3, SdcardImageLoader.Type.LIFO).loadImage(path, holder.picImageView);
            // Clears any overlay left on a recycled cell before the flag decides whether to add
            // one.
            holder.picImageView.setColorFilter(null);
            if (info.isSelect()) {
                holder.selectImageView.setImageResource(R.drawable.pictures_selected);
                // A semi-transparent dark filter marks a ticked image on top of the tick icon.
                holder.picImageView.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.selectImageView.setImageResource(R.drawable.picture_unselected);
                holder.picImageView.setColorFilter(null);
            }

            return convertView;
        }

    }
}
