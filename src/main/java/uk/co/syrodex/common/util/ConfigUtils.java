package uk.co.syrodex.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Class for getting configuration information.
 */
public class ConfigUtils {

    private static final String TAG = "ConfigUtils";

    /**
     * Class for {@link VersionInfo} information.
     */
    public static class VersionInfo {
        private String version = null;
        private Integer versionCode = null;

        public String getVersion() {
            return version;
        }

        public Integer getVersionCode() {
            return versionCode;
        }
    }

    /**
     * Get the version information, which includes the version name and the version code.
     *
     * @param context The context (Usually {@link android.app.Activity} or {@link android.app.Application}).
     * @return The version information, or null if an error occured.
     */
    @Nullable
    public static VersionInfo getReadableVersionString(@NonNull Context context) {
        // Fields are set only here, so callers get both values or null.
        VersionInfo versionInfo = new VersionInfo();

        try {
            // Flags 0 request only the basic PackageInfo, which already holds the version fields.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may itself be null when the package declares none.
            versionInfo.version = info.versionName;
            versionInfo.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "App version cannot be found!");
            return null;
        }

        return versionInfo;
    }

}
