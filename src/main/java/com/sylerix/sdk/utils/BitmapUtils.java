/*
 * Keeps the older method names for bitmap conversion. Bitmap2Bytes delegates to the inherited
 * toBytes, and getBitmap decodes the whole array, returning null when the bytes are not a
 * decodable image.
 */
package com.sylerix.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.midedor.sdk.v20.util.BitmapConverter;

/**
 * 旧 SDK 的图片转换, 编码由 BitmapConverter 完成
 */
public class BitmapUtils extends BitmapConverter {

    public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        return toBytes(bitmap, format);
    }

    public static Bitmap getBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
