package android.os;

/**
 * Stand-in for the phone's own build-information class, which its firmware supplies and no
 * package serves. It answers from the same system properties that DeviceConfig reads on older
 * SDKs, so a test sets them with ShadowSystemProperties.override.
 */
public class FtBuild {

    public static String getRomVersion() {
        return SystemProperties.get("ro.vivo.rom.version", "unknown");
    }

    public static String getProductReleaseModel() {
        return SystemProperties.get("ro.vivo.product.model", "unknown");
    }

    public static boolean isOverSeas() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
    }
}
