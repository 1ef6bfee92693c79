// Stand-in for the SafeDK SDK: a plain replacement so the project's code runs; not the real SDK.
package com.safedk.android.internal;

public class DexBridge {
    public static boolean isSDKEnabled(String sdkPackage) {
        return true;
    }

    public static Object generateEmptyObject(String typeDescriptor) {
        return "Ljava/lang/String;".equals(typeDescriptor) ? "" : null;
    }
}
