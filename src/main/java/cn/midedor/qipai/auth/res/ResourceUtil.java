/*
 * Looks up resource IDs by name in the context's own package, for the id and layout types.
 * Android's getIdentifier returns 0 when the name is not found.
 */
package cn.midedor.qipai.auth.res;

import android.content.Context;

public class ResourceUtil {
    public static int getId(Context context, String resName){
        return context.getResources().getIdentifier(resName, "id",
                context.getPackageName());
    }

    public static int getLayout(Context context, String resName){
        return context.getResources().getIdentifier(resName, "layout",
                context.getPackageName());
    }
}
