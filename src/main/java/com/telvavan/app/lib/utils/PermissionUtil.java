package com.telvavan.app.lib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtil {

    private static PermissionUtil instance;

    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public boolean checkPermission(Activity activity, String[] permissions) {
        return checkPermission(activity, 0, permissions);
    }

    /**
     * True when every permission is granted. Otherwise the missing ones are requested with
     * requestCode and false is returned; the answer comes to onRequestPermissionsResult.
     */
    public boolean checkPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public boolean onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return onPermissionsResult(activity, permissions, grantResults);
    }

    /**
     * True when the request answered was granted in full; an empty answer (cancelled) is false.
     */
    public boolean onPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
