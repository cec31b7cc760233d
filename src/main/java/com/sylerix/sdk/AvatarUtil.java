/*
 * Lets the user pick, crop, upload and download an avatar for one activity. The constructor stores
 * that activity and builds a ChooseDialog. The camera or album result is passed to
 * getDataFromCamera or getDataFromAlbum, which start a square crop that writes a PNG to
 * uritempFile. uploadAvatar encodes a bitmap as PNG and hands the bytes to DateRequesrAsyncTask,
 * and downloadAvatar decodes the fetched body for the download listener. Every field is static, so
 * building a new instance replaces the activity and dialog for all holders.
 */
package com.sylerix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sylerix.sdk.http.DateRequesrAsyncTask;
import com.sylerix.sdk.imp.AvatarDownloadListener;
import com.sylerix.sdk.imp.AvatarUploadListener;
import com.sylerix.sdk.utils.BitmapUtils;
import com.sylerix.sdk.utils.Mlog;
import com.sylerix.sdk.utils.PhoneUtil;
import com.sylerix.sdk.view.ChooseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class AvatarUtil {
	private static ChooseDialog mDialog;

	/**
	 * The album, camera and crop request codes must be routed by the host activity's
	 * onActivityResult to the matching handlers here.
	 */
	public static final int HEAD_FROM_ALBUM = 2106;// 相册请求码

	public static final int HEAD_FROM_CAMERA = 2107;// 相机请求码

	/**
	 * Fixed crop output in the external storage root; each crop overwrites the previous file.
	 */
	public static final Uri uritempFile = Uri.parse("file://"
			+ Environment.getExternalStorageDirectory().getPath()
			+ "/avatar.png");
	public static String mUploadPhotoPath;
	public static String mLocalPhotoPath;

	public static final int HEAD_CROP_RESULTS = 2108;// 裁剪后的头像

	/**
	 * Shared by startCamera and getDataFromCamera, which locate the photo only through this name.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	private static Activity mActivity = null;
	private static AvatarUploadListener avatarUploadListener = null;
	private static AvatarDownloadListener avatarDownloadListener = null;

	public AvatarUtil(Activity mActivity) {
		AvatarUtil.mActivity = mActivity;
		mDialog = new ChooseDialog(AvatarUtil.mActivity, this);
	}

	/**
	 * Installs a download listener that saves the bitmap as PNG to this path; it replaces any
	 * listener set through setOnAvatarDownloadListener, and a later call to that setter replaces
	 * this one.
	 */
	public void setLocalPhotoPath(String path) {
		mLocalPhotoPath = path;
		// 下载的头像写入 Lua 指定的本地路径
		setOnAvatarDownloadListener(new AvatarDownloadListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				try {
					// The path is read when the download finishes, so the latest setLocalPhotoPath
					// value is used.
					FileOutputStream out = new FileOutputStream(mLocalPhotoPath);
					out.write(BitmapUtils.Bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG));
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				Mlog.e("downloadAvatar", "头像下载失败 statusCode:" + statusCode);
			}
		});
	}

	public void popSelectDialog() {
		mDialog.popSelectDialog();
	}

	public void setUploadPhotoPath(String photo) {
		mUploadPhotoPath = photo;
	} 

	public void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (PhoneUtil.hasSdcard()) {
			File file = new File(Environment.getExternalStorageDirectory(),
					IMAGE_FILE_NAME);
			// An old photo is deleted first, so the existence check in getDataFromCamera only
			// passes after a new shot.
			if (file.exists()) {
				file.delete();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			mActivity.startActivityForResult(intent, HEAD_FROM_CAMERA);
		} else {
			GamesSDK.getInstance().showToast("未找到存储卡，无法存储照片！");
		}
	}

	public void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		mActivity.startActivityForResult(intent, HEAD_FROM_ALBUM);
	}

	public void getDataFromCamera(Intent data) {
		File image = new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME);// 获取照片文件
		// A missing photo file is treated as a cancelled capture.
		if (!image.exists()) {
			GamesSDK.getInstance().showToast("取消拍照");
		} else {
			try {
				Uri testUri = Uri.fromFile(image);

				Mlog.e("getDataFromCamera",image+"===>剪裁相机图片路径");
				startPhotoCrop(testUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void getDataFromAlbum(Intent data) {
		// A null intent means the gallery was closed without a pick; a non-null intent with no Uri
		// is ignored quietly.
		if (data == null) {
			GamesSDK.getInstance().showToast("关闭图库");
		} else {
			Uri testUri = data.getData();
			Mlog.e("getDataFromCamera",data.getData()+"===>剪裁相机图片路径");
			if (testUri != null) {
				startPhotoCrop(testUri);
			}
		}
	}

	/**
	 * Returns the "data" parcelable extra, or null when no intent is given.
	 */
	public Bitmap getBitmap(Intent data) {
		if (data == null) {
			return null;
		}
		return data.getParcelableExtra("data");
	}

	/**
	 * Asks for a 1:1 crop scaled to 100x100, written as PNG to uritempFile rather than returned in
	 * the intent.
	 */
	private void startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);// 输出图片大小
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		mActivity.startActivityForResult(intent, HEAD_CROP_RESULTS);
	}

	/**
	 * 头像上传
	 */
	public void uploadAvatar(String uploadUrl, Bitmap avatar) {
		// Encoding or task start failures are printed and reported to the upload listener.
		try {
			Mlog.e("uploadAvatar","===进入头像上传===");
			byte[] bytes = BitmapUtils.Bitmap2Bytes(avatar,
					Bitmap.CompressFormat.PNG);
			// The upload listener is passed as it stands, even when none has been set.
			new DateRequesrAsyncTask(uploadUrl,bytes,avatarUploadListener).execute();
		} catch (Exception e) {
			e.printStackTrace();
			if (avatarUploadListener != null) {
				avatarUploadListener.onFailure(0);
			}
		}
	}

	/**
	 * 头像下载
	 */
	public void downloadAvatar(String url) {
		RequestParams params = new RequestParams();
		params.put("uid", "");


		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Only status 200 is decoded; any other success code is reported to the
					// listener as a failure carrying that code.
					if (statusCode == 200) {
						Bitmap bitmap = BitmapUtils.getBitmap(responseBody);
						if (avatarDownloadListener != null) {
							avatarDownloadListener.onSuccess(bitmap);
						}
					} else {
						if (avatarDownloadListener != null) {
							avatarDownloadListener.onFailure(statusCode);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (avatarDownloadListener != null) {
						avatarDownloadListener.onFailure(statusCode);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (avatarDownloadListener != null) {
					avatarDownloadListener.onFailure(statusCode);
				}
			}
		});
	}

	public void setOnAvatarUploadListener(AvatarUploadListener listener) {
		avatarUploadListener = listener;
	}

	public void setOnAvatarDownloadListener(AvatarDownloadListener listener) {
		avatarDownloadListener = listener;
	}

}
