/*
 * Encodes a bitmap into a byte array in the given format at quality 100; for PNG the quality value
 * has no effect.
 */
package cn.midedor.sdk.v20.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapConverter {

    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
