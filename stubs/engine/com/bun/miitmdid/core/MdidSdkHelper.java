/*
 * Stand-in for the MSA identifier SDK (not served): it makes this device's OAID, VAID and AAID
 * from its ANDROID_ID and the app's package (the same on every call for one device and app) and
 * answers on a thread of its own, as the SDK does.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    /**
     * isLogOn is ignored and 0 is always returned in this stub, whereas the MSA SDK uses isLogOn
     * for its logging and returns a result code that can report failure.
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String app = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return id("oaid", device);
                    }

                    @Override
                    public String getVAID() {
                        return id("vaid", device + app);
                    }

                    @Override
                    public String getAAID() {
                        return id("aaid", device + app);
                    }
                });
            }
        }, "MdidSdk").start();
        return 0;
    }

    private static String id(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
