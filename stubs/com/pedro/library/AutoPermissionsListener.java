// Stands in for com.pedro.library.AutoPermissionsListener of the AutoPermissions library, which no
// registry here serves.
package com.pedro.library;

public interface AutoPermissionsListener {
    void onGranted(int requestCode, String[] permissions);

    void onDenied(int requestCode, String[] permissions);
}
