/*
 * Runs an avatar change. toAvatarChoose stores the callback and shows a chooser, and the camera or
 * album choice starts an activity for result. The host must forward onActivityResult, which passes
 * the picked or taken picture to the system crop, decodes the PNG the crop wrote and uploads it
 * through NameQueryTask. Each outcome ends in the callback. The activity, the instance and the
 * upload URL are static and shared, and newInstance replaces them.
 */
package cn.midedor.sdk.v20;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.FileUtil;
import cn.midedor.sdk.v20.network.NameQueryTask;
import cn.midedor.sdk.v20.util.BitmapConverter;
import cn.midedor.sdk.v20.view.AvatarChooseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像流程相关
 */
public class AvatarCenter {
    // 请求码
    public static final int HEAD_FROM_ALBUM = 2106;
    /**
     * The three request codes (2106, 2107, 2108) go to startActivityForResult and are matched in
     * onActivityResult. A host result with the same code would be handled here.
     */
    public static final int HEAD_FROM_CAMERA = 2107;
    /**
     * Static, so every instance shares it; each successful newInstance overwrites it.
     */
    private static Activity activity;
    private static AvatarCenter instance;

    // 头像上传地址
    private static String uploadUrl;
    private AvatarCenterCallBack callBack;//头像流程回调
    public static int dcode = 10;
    public static final int HEAD_CROP_RESULTS = 2108;
    /**
     * 裁剪后的头像临时文件
     */
    public static final File PHOTO_CROP_TEMP_FILE = new File(FileUtil.getAppDefaultPath(), "avatar.png");

    /**
     * 确保目录存在，并删除已存在的同名文件
     *
     * @param path
     * @param fileName
     */
    private File prepareFile(String path, String fileName) {
        // Deleting the old file means the exists() check in getDataFromCamera only succeeds if the
        // camera wrote a new photo.
        ensureDirectory(path);
        File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * 调用系统截图功能
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        // Not every device offers this crop action. If none does, startActivityForResult throws
        // and both callers turn that into onFailure.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        cropIntent.putExtra("outputX", 100);
        cropIntent.putExtra("outputY", 100);

        cropIntent.putExtra("scale", true);
        // Because return-data is false, the result is read from this file rather than from the
        // returned intent.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PHOTO_CROP_TEMP_FILE));
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        cropIntent.putExtra("noFaceDetection", true); // no face detection
        cropIntent.setDataAndType(uri, "image/*");

        activity.startActivityForResult(cropIntent, HEAD_CROP_RESULTS);
    }

    /**
     * 删除截图的缓存文件
     *
     * @param file
     */
    private void deleteFile(File file) {
        Log.e("deleteTempFile", "deleteTempFile===>清除缓存文件");
        if (file.exists()) {
            file.delete();
        }
    }

    private void ensureDirectory(String sPath) {
        File file = new File(sPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns null until newInstance has been called with a non-null activity.
     */
    public static AvatarCenter getInstance() {
        return instance;
    }

    /**
     * A null activity changes nothing and returns the earlier instance, which may be null.
     */
    public static AvatarCenter newInstance(Activity activity, String uploadUrl) {
        if (activity != null) {
            instance = new AvatarCenter(activity);
            AvatarCenter.uploadUrl = uploadUrl;
        }
        return instance;
    }

    public void getDataFromAlbum(Intent data) {
        // Deletes any earlier camera picture before handling the album result. Null data means
        // cancel. A null URI ends the flow without any callback; a crop that cannot start fails it.
        prepareFile(FileUtil.getAppDefaultPath(), "avatarImage.jpg");
        if (data == null) {
            this.callBack.onCancel();
            return;
        }
        Uri uri = data.getData();

        if (uri != null) {
            try {
                cropImage(uri);
            } catch (Exception e) {
                e.printStackTrace();
                this.callBack.onFailure();
            }
        }
    }

    /**
     * data is not read; the photo comes from the file that startCamera named as EXTRA_OUTPUT. A
     * missing file is reported as a cancel.
     */
    public void getDataFromCamera(Intent data) {
        File picture = new File(FileUtil.getAppDefaultPath(), "avatarImage.jpg");
        if (!picture.exists()) {
            this.callBack.onCancel();
        } else {
            try {
                Uri uri = Uri.fromFile(picture);
                cropImage(uri);

            } catch (Exception e) {
                e.printStackTrace();
                this.callBack.onFailure();
            }
        }
    }

    /**
     * resultCode is never checked. A cancel shows up instead as null data, a missing file or crop
     * output that cannot be decoded. Codes other than the three handled here fall through the
     * switch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            return;
        }
        switch (requestCode) {
            case HEAD_FROM_ALBUM:
                getDataFromAlbum(data);
                break;
            case HEAD_FROM_CAMERA:
                getDataFromCamera(data);
                break;
            case HEAD_CROP_RESULTS:
                try {
                    // A missing crop file makes openInputStream throw FileNotFoundException, which
                    // is reported as a cancel. Other exceptions are not caught here.
                    ContentResolver resolver = activity.getContentResolver();
                    File picture = PHOTO_CROP_TEMP_FILE;
                    Uri uri = Uri.fromFile(picture);
                    InputStream in = resolver.openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                    // A file that exists but is not a decodable image gives a null bitmap and is
                    // treated as a cancel.
                    if (bitmap != null) {
                        uploadAvatar(uploadUrl, bitmap);
                    } else {
                        this.callBack.onCancel();
                    }

                    // 操作完成，删除临时文件
                    deleteFile(picture);
                    // uploadAvatar has already turned the bitmap into bytes, so deleting both temp
                    // files here does not affect the upload.
                    deleteFile(new File(FileUtil.getAppDefaultPath(), "avatarImage.jpg"));

                } catch (FileNotFoundException e) {
                    this.callBack.onCancel();
                    deleteFile(PHOTO_CROP_TEMP_FILE);
                    deleteFile(new File(FileUtil.getAppDefaultPath(), "avatarImage.jpg"));
                }
                break;
        }
    }

    /**
     * 从图库中选择一张图片
     *
     */
    public void startAlbum() {
        // Picks one image from external media; the result arrives with HEAD_FROM_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, HEAD_FROM_ALBUM);
    }

    /**
     * 从照相机中拍照一张图片
     *
     */
    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否挂载了SD卡
        if (!AppUtil.hasSdcard()) {
            this.callBack.onFailure();
            return;
        }
        File file = prepareFile(FileUtil.getAppDefaultPath(), "avatarImage.jpg");
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, HEAD_FROM_CAMERA);
    }

    /**
     * 头像流程--入口
     *
     * @param callBack
     */
    public AvatarCenter toAvatarChoose(AvatarCenterCallBack callBack) {
        // The other methods call callBack without a null check, so this must run before any result
        // is forwarded.
        this.callBack = callBack;
        AvatarChooseDialog.show(activity, true, new AvatarChooseDialog.OnChooseListener() {
            @Override
            public void onCamera() {
                startCamera();
            }

            @Override
            public void onAlbum() {
                startAlbum();
            }

            @Override
            public void onCancel() {
                AvatarCenter.this.callBack.onCancel();
            }
        });
        return instance;
    }

    /**
     * 上传头像
     *
     * @param uploadUri
     * @param bitmap
     */
    public void uploadAvatar(String uploadUri, Bitmap bitmap) {
        try {
            // Compresses to PNG before the task starts. A failure here, or while creating the
            // task, goes to onFailure.
            byte[] byteArray = BitmapConverter.toBytes(bitmap, Bitmap.CompressFormat.PNG);
            new NameQueryTask(byteArray, new NameQueryTask.NameCallBack() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    AvatarCenter.this.callBack.onFailure();
                }

                @Override
                public void onSuccess(String result) {
                    AvatarCenter.this.callBack.onSuccess(result);
                }
            }).execute(uploadUri);
        } catch (Exception e) {
            e.printStackTrace();
            this.callBack.onFailure();
        }
    }

    private AvatarCenter(Activity activity) {
        // Stored in a static field, so it outlives this instance until the next newInstance.
        AvatarCenter.activity = activity;
    }

    public interface AvatarCenterCallBack {
        void onSuccess(String url);

        void onFailure();

        void onCancel();
    }
}
