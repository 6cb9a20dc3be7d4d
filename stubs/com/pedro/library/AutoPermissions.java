// Stands in for com.pedro.library.AutoPermissions of the AutoPermissions library, which no
// registry here serves. Its functions sit on the static Companion object, as Java sees them.
package com.pedro.library;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AutoPermissions {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /** Asks the system for the permission; the answer comes to the activity's onRequestPermissionsResult. */
        public void loadSelectedPermission(Activity activity, int requestCode, String permission) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }

        /** Sorts the permissions by what the activity holds now, and reports each non-empty group. */
        public void parsePermissions(Activity activity, int requestCode, String[] permissions, AutoPermissionsListener listener) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            if (!granted.isEmpty()) {
                listener.onGranted(requestCode, granted.toArray(new String[0]));
            }
            if (!denied.isEmpty()) {
                listener.onDenied(requestCode, denied.toArray(new String[0]));
            }
        }
    }
}
