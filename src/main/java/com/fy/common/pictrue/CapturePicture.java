/*
 * Offers a two-choice dialog for getting images: a camera photo, or several images picked from the
 * device's folders. The caller keeps the photo path in its OnCaptureListener through setCaptrue,
 * and must pass its activity results to onActivityResult. That method reads the path back, runs
 * ImageWaterMarkHandler on the images and then hands the results to onCaptrue or onSelectedImages.
 * The two flows are told apart by the request codes REQUEST_CAPTRUE and REQUEST_SELECETED. The
 * dialog is kept in a static field so the click handler can dismiss it.
 */
package com.fy.common.pictrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fy.common.config.FilePathConfig;
import com.fy.common.dialog.WDialog;
import com.fy.common.utils.ImageUtils;
import com.fy.common.utils.ToastUtil;
import com.sytedex.webx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄图片类，本类实现所有关于拍照的逻辑
 */
public class CapturePicture {
    /**
     * Static so the item click listener, created before showDialog returns, can reach and dismiss
     * the dialog; a later call to createImage replaces it.
     */
    private static Dialog dialog;
    public static final int REQUEST_CAPTRUE = 9001;
    public static final int REQUEST_SELECETED = 9002;

    /**
     * 创建自定义选择图片方式
     * <p>
     * 使用方式 onActivityResult 实现
     * <p>
     * CapturePicture.onActivityResult(this, requestCode, resultCode, intent, listener);
     *
     * @param activity 当前活动窗口实例
     * @param listener 回调接口
     */
    public static void createImage(final Activity activity, final OnCaptureListener listener) {
        // Two fixed rows; the row position is what the click handler switches on, so 0 means
        // camera and 1 means gallery.
        ListAdapter adapter = new BaseAdapter() {
            String[] msg = new String[]{"拍照", "从图库中选择"};

            @Override
            public int getCount() {
                return msg.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles the row view when the list hands one back and inflates the item layout
                // only when it does not.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(com.sytedex.webx.R.layout.dialog_list_item, null);
                }
                TextView textView = (TextView) convertView.findViewById(com.sytedex.webx.R.id.text);
                if (position >= 0 && position < msg.length) {
                    textView.setText(msg[position]);
                }
                return convertView;
            }
        };
        dialog = WDialog.showDialog(activity, "选择图片获取方式", adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the chosen action starts, whichever row was tapped.
                if (dialog != null)
                    dialog.dismiss();
                String path;
                switch (position) {
                    case 0://拍照
                        // A fresh temporary name per photo, saved under the large image folder
                        // that is created here if it is missing.
                        String name = ImageUtils.getTempFileName() + ".jpg";
                        File file = new File(FilePathConfig.getLargeImagePath());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The returned path is stored in the listener because the camera result
                        // arrives later in onActivityResult, which reads it back with getCaptrue.
                        path = takePicture(activity, FilePathConfig.getLargeImagePath(), name, REQUEST_CAPTRUE);
                        if (listener != null) {
                            listener.setCaptrue(path);
                        }
                        break;
                    case 1:
                        // The selected paths come back to onActivityResult under
                        // REQUEST_SELECETED, read from the SELECTED_IMAGES_PATH extra.
                        Intent intent = new Intent(activity, SdCardImageDirActivity.class);
                        activity.startActivityForResult(intent, REQUEST_SELECETED);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 拍照获取选择的图片
     *
     * @param activity    当前活动窗口实例
     * @param path        拍照保存的路径
     * @param fileName    拍照保存的图片名称
     * @param requestCode 请求码 CapturePicture.REQUEST_CAPTRUE
     * @return 拍照图片的路径
     */
    public static String takePicture(Context activity, String path, String fileName, int requestCode) {
        // The camera writes its photo to the file Uri passed as EXTRA_OUTPUT, so the path is known
        // before the photo is taken.
        Uri imageUri = null;
        try {
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File photo = new File(path, fileName);
            imageUri = Uri.fromFile(photo);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            ((Activity) activity).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // A missing camera app shows a message in place of an exception thrown to the caller.
            ToastUtil.show(activity, "系统 没有拍照软件");
        } catch (Exception e) {
            ToastUtil.show(activity, "不可预知的异常");
        }
        return imageUri.getPath();
    }

    /**
     * 自定义选择图片callback接口
     */
    public interface OnCaptureListener {
        /**
         * 当拍照完成以后，触发该回调方法
         * <p>
         * 图库选择的多张图片执行 onSelectedImages(List<String> lists) 方法
         *
         * @param path 选择图片的地址
         */
        public void onCaptrue(String path);

        /**
         * 当多选的时候，触发该回调方法
         *
         * @param lists 选择的图片的集合地址
         */
        public void onSelectedImages(List<String> lists);

        /**
         * Lets the caller keep the camera file path between starting the camera and receiving its
         * result.
         */
        public void setCaptrue(String path);

        public String getCaptrue();
    }

    /**
     * 拍照和图库选择后，必须执行此方法，对图片的水印处理
     * <p>
     * 在此方法，对图片进行合并处理后触发该创建的接口方法
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data, final OnCaptureListener listener) {
        // A cancelled or failed result does nothing, and no listener method is called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAPTRUE:
                if (listener != null) {
                    // Uses the path stored at launch, since the camera result intent is not read
                    // here.
                    String path = listener.getCaptrue();
                    ImageWaterMarkHandler.mark(context, path, new ImageWaterMarkHandler.OnAddWaterMarkListener() {
                        @Override
                        public void onMark(List<String> lists) {
                            // The marked list is expected to hold the one photo; an empty or null
                            // list gives onCaptrue a null path.
                            String value = null;
                            if (lists != null && !lists.isEmpty()) {
                                value = lists.get(0);
                            }
                            listener.onCaptrue(value);
                        }
                    });
                }
                break;
            case REQUEST_SELECETED:
                // Starts as an empty list, so when no paths are returned the watermark step and
                // onSelectedImages still run, with nothing in the list.
                ArrayList<String> lists = new ArrayList<String>();
                if (data != null && data.hasExtra(SdcardImageGridActivirty.SELECTED_IMAGES_PATH))
                    lists = data.getStringArrayListExtra(SdcardImageGridActivirty.SELECTED_IMAGES_PATH);
                ImageWaterMarkHandler.mark(context, lists, new ImageWaterMarkHandler.OnAddWaterMarkListener() {
                    @Override
                    public void onMark(List<String> lists) {
                        if (listener != null)
                            listener.onSelectedImages(lists);

                    }
                });
                break;
        }

    }

}
