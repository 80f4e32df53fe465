/*
 * Reads device facts once from system properties, or from FtBuild when the SDK is above 29, and
 * answers operator, region, model and ROM-version checks. getInstance builds the single instance
 * lazily, and every query reads fields fixed at construction.
 */
package com.vivo.dream.music;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.FtBuild;
import android.os.SystemProperties;

public class DeviceConfig {
    public static DeviceConfig instance = null;
    /**
     * This is set per instance as a field initialiser, before the constructor body runs. On SDK 29
     * or below it falls back to "unknown" when the property is absent.
     */
    public String romVersion = Build.VERSION.SDK_INT > 29 ? String.valueOf(FtBuild.getRomVersion())
            : SystemProperties.get("ro.vivo.rom.version", "unknown");
    private boolean isOverseas;
    private String opEntry = "";
    private String productModel = "";
    private int sdkVersion;

    @SuppressLint({"all"})
    private DeviceConfig() {
        // The value is upper-cased so the contains checks in isCmccRw and isUnicom match however
        // the property is cased.
        opEntry = SystemProperties.get("ro.vivo.op.entry", "").toUpperCase();
        productModel = Build.VERSION.SDK_INT > 29 ? FtBuild.getProductReleaseModel()
                : SystemProperties.get("ro.vivo.product.model", "unknown");
        isOverseas = Build.VERSION.SDK_INT > 29 ? FtBuild.isOverSeas()
                : "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
        this.sdkVersion = Build.VERSION.SDK_INT;
        DreamMusicLog.logDebug("DreamMusicConfig", "mRomVsersion = " + this.romVersion);
    }

    public static DeviceConfig getInstance() {
        if (instance == null) {
            synchronized (DeviceConfig.class) {
                instance = new DeviceConfig();
            }
        }
        return instance;
    }

    public int getSdkVersion() {
        return this.sdkVersion;
    }

    public boolean isCmccRw() {
        return opEntry != null && opEntry.contains("CMCC_RW");
    }

    public boolean isOverseasDevice() {
        return this.isOverseas;
    }

    public boolean isPdModel() {
        return productModel != null && (productModel.startsWith("PD") || productModel.startsWith("pd"));
    }

    /**
     * A value of five or more characters is parsed from index 4 on, so a value whose tail is "3.6"
     * gives 3.6 and true. A shorter value is parsed whole. A null or unparseable value leaves f at
     * 0, so the result is false.
     */
    public boolean isRomVersionAtLeast36() {
        String str = this.romVersion;
        float f = 0.0f;
        try {
            if (str != null && str.length() >= 5) {
                f = Float.parseFloat(str.substring(4));
            } else {
                f = Float.parseFloat(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f >= 3.6f;
    }

    public boolean isUnicom() {
        return opEntry != null && opEntry.contains("UNICOM");
    }
}
