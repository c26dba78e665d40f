/*
 * Lets the user take a photo or pick one from the gallery, then pass it through a crop step and
 * get back a bitmap. The caller's OnPictureProcess holds the state between steps: setPictureRes
 * takes the source Uri, onCrop is called when a crop should start, and getOutputUri names where
 * the cropped file lands. Every activity result must be sent to onActivityResult, which routes on
 * REQUEST_PHOTO_IMAGE, REQUEST_GALLERY_IMAGE and CROP_QUEST_CODE. startCropPicture starts the
 * system crop screen, and when no crop app exists it scales and saves the image itself and returns
 * that file's Uri.
 */
package com.fy.common.pictrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fy.common.config.FilePathConfig;
import com.fy.common.dialog.WDialog;
import com.fy.common.utils.FileUtils;
import com.fy.common.utils.ImageUtils;
import com.fy.common.utils.ToastUtil;
import com.sytedex.webx.R;

import java.io.File;
import java.io.IOException;

/**
 * 拍摄图片类，本类实现所有关于拍照的逻辑
 */
public class PictureSelector {
    /**
     * Static so the click listener can dismiss the dialog that showDialog returns; each
     * createImage call replaces it.
     */
    private static Dialog dialog;
    public static final int REQUEST_PHOTO_IMAGE = 1366;
    public static final int REQUEST_GALLERY_IMAGE = 291;
    /**
     * Matched in onActivityResult to read the cropped file from the caller's getOutputUri.
     */
    public static final int CROP_QUEST_CODE = 289;

    /**
     * 创建自定义选择图片方式
     * <p>
     * 使用方式 onActivityResult 实现
     * <p>
     * PictureSelector.onActivityResult(this, requestCode, resultCode, intent, process);
     *
     * @param activity 当前活动窗口实例
     */
    public static void createImage(final Activity activity, final OnPictureProcess process) {
        // Row 0 is the camera and row 1 the gallery; the click handler relies on that order.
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
                if (dialog != null)
                    dialog.dismiss();
                Uri uri;
                switch (position) {
                    case 0://拍照
                        String name = ImageUtils.getTempFileName() + ".jpg";
                        File file = new File(FilePathConfig.getLargeImagePath());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The photo Uri is given to the caller now, since the camera result
                        // carries no path and onCrop needs the source later.
                        uri = takePicture(activity, FilePathConfig.getLargeImagePath(), name, REQUEST_PHOTO_IMAGE);
                        if (process != null) {
                            process.setPictureRes(uri);
                        }
                        break;
                    case 1:
                        // The gallery result comes back as REQUEST_GALLERY_IMAGE, and its Uri is
                        // read from the result intent.
                        getImageFormSdcard(activity, REQUEST_GALLERY_IMAGE);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 必须在对应的OnActivityResult方法中调用，获取图片的URI后回调 OnPictureProcess 接口
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data, final OnPictureProcess process) {
        // Anything other than RESULT_OK, such as a cancelled camera or crop, is ignored with no
        // callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO_IMAGE:
                if (process != null) {
                    // The photo Uri was already passed in through setPictureRes, so the caller
                    // only needs to be told to start cropping.
                    process.onCrop();
                }
                break;
            case CROP_QUEST_CODE:
                if (process != null) {
                    Uri uri = process.getOutputUri();
                    if (uri != null) {
                        try {
                            // A failed compression is swallowed so the bitmap is still read from
                            // the crop output file as it is.
                            ImageUtils.compressBitmap(uri.getPath(), 300, 480, 800);
                        } catch (Exception e) {
                        }
                        Bitmap bm = ImageUtils.getBitmapByPath(uri.getPath());
                        // cropResult is called only when the caller gave a non-null output Uri.
                        process.cropResult(bm);
                    }
                }
                break;
            case REQUEST_GALLERY_IMAGE:
                // 来自图库
                if (data != null && process != null) {
                    Uri selectedImage = data.getData();
                    String path = null;
                    if (selectedImage != null && selectedImage.getScheme().compareTo("file") == 0) {
                        path = selectedImage.toString().replace("file://", "");
                    } else {

                        // Other Uris are looked up through the content resolver's DATA column to
                        // get a file path.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = context.getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        if (cursor != null) {
                            // When the query returns no rows the path stays null.
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                path = cursor.getString(columnIndex);
                            }
                            cursor.close();
                        }
                    }
                    // The path is turned back into a file Uri so later steps get the same form as
                    // a camera result; an image with no file path goes on as its content Uri.
                    Uri uri = path == null ? selectedImage : Uri.fromFile(new File(path));
                    process.setPictureRes(uri);
                    // The Uri is set before onCrop so the caller's crop step finds the picked
                    // image.
                    process.onCrop();
                }
                break;
        }

    }

    /**
     * 拍照获取选择的图片
     *
     * @param activity    当前活动窗口实例
     * @param path        拍照保存的路径
     * @param fileName    拍照保存的图片名称
     * @param requestCode 请求码 PictureSelector.REQUEST_PHOTO_IMAGE
     * @return 拍照图片的Uri
     */
    public static Uri takePicture(Activity activity, String path, String fileName, int requestCode) {
        Uri imageUri = null;
        try {
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                // noinspection ResultOfMethodCallIgnored
                dirFile.mkdirs();
            }

            File photo = new File(path, fileName);
            // The Uri is built before the camera starts, so the caller gets it even though the
            // camera result has no data.
            imageUri = Uri.fromFile(photo);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "系统 没有拍照软件");
        } catch (Exception e) {
            ToastUtil.show(activity, "不可预知的异常");
        }
        // When no camera app exists the toast shows, but the Uri built above is still returned.
        return imageUri;
    }

    /**
     * 开始裁剪图片，按照指定尺寸裁剪
     *
     * @param inUri
     * @param outUri
     * @param outputWith
     * @param outputHeight
     */
    public static Uri startCropPicture(final Activity context, Uri inUri, Uri outUri, String bsPath, int aspectX, int aspectY, int outputWith, int outputHeight, int requestCode) {
        try {
            // Asks an external crop screen to cut the image to the given aspect ratio and pixel
            // size.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(inUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputWith);
            intent.putExtra("outputY", outputHeight);
            // The crop result is written to outUri and not returned inside the intent, which is
            // why onActivityResult reads the file from getOutputUri.
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            // On this path the method falls through and returns null, since the crop result
            // arrives later through onActivityResult.
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, "系统没有裁剪软件,正在为您自动处理");
            // With no crop app the image is scaled here; a null Uri or a missing source file shows
            // a message and returns null.
            if (inUri == null) {
                ToastUtil.show(context, "拍照图片不存在");
                return null;
            }
            String path = inUri.getPath();
            File f = new File(path);
            if (!f.exists()) {
                ToastUtil.show(context, "拍照图片不存在");
                return null;
            }
            // Decodes the source at the requested output width and height in place of a real crop.
            Bitmap bitmap = ImageUtils.decodeFile(path, outputWith, outputHeight);
            String myPath = FilePathConfig.getSmallImagePath() + FileUtils.getTempFileName() + ".jpg";
            // A non-empty bsPath replaces the generated small-image path as the save location.
            if (!TextUtils.isEmpty(bsPath)) {
                myPath = bsPath;
            }
            try {
                // A failed save shows a message, yet the Uri of the intended path is still
                // returned.
                ImageUtils.saveImage(myPath, bitmap, 100, "jpg");
            } catch (IOException e1) {
                e1.printStackTrace();
                ToastUtil.show(context, "小图处理失败");
            }
            return Uri.fromFile(new File(myPath));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "裁剪失败未知的异常");
        }
        return null;
    }

    /**
     * 从相册选择图片
     *
     * @param activity    当前活动窗口实例
     * @param requestCode 请求码 PictureSelector.REQUEST_GALLERY_IMAGE
     */
    public static void getImageFormSdcard(Activity activity, int requestCode) {
        try {
            // Opens the picker over the external images collection; the chosen item's Uri comes
            // back in the result intent.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "当前手机没有图库软件");
        } catch (Exception e) {
            ToastUtil.show(activity, "不可预知的异常");
        }

    }

    /**
     * 必须在对应的OnActivityResult方法中调用，获取图片的URI后回调
     */
    public interface OnPictureProcess {
        /**
         * 当拍照，或者图库选择图片完成以后，触发该回调方法
         */
        void setPictureRes(Uri tempUri);

        /**
         * 裁剪后图片的输出地址
         */
        Uri getOutputUri();


        /**
         * 监听裁剪结果
         *
         * @param photo 经过裁剪的图片，如果需要还可以对图片指定size进行处理
         */
        void cropResult(Bitmap photo);

        /**
         * 拍照或图库选择图片返回后触发
         */
        void onCrop();

    }

}
