/*
 * Entry screen that obtains the record-audio permission before letting the user open the system
 * live wallpaper chooser. onCreate prepares Realm and the image folder, then wires three buttons.
 * onResume chooses which buttons and explanation texts are visible from the current permission
 * state and the permanentlyDenied flag. onRequestPermissionsResult passes the result to
 * AutoPermissions, and a denial that Android will no longer re-prompt switches the screen to the
 * open-settings layout, which onResume keeps while the permission is still missing.
 */
package fendania.vizclock;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pedro.library.AutoPermissions;
import com.pedro.library.AutoPermissionsListener;

public class HelpActivity extends Activity {

    private static final String TAG = HelpActivity.class.getSimpleName();

    private Button btnGrantAudioPermission;
    private Button btnLaunchLWPSelect;
    private Button btnOpenSettings;
    private TextView tvExplanation2;
    private TextView tvExplanation3;

    /**
     * Set only in onDenied when no rationale would be shown; onResume reads it to pick the
     * settings layout.
     */
    private boolean permanentlyDenied = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        DB.initRealm(getApplicationContext());

        FileUtils.createFolders(getApplicationContext());    // Create the local folders

        // Reused by the wallpaper button below; the settings button builds its own intent.
        final Intent intent = new Intent();
        btnOpenSettings = findViewById(R.id.btnOpenSettings);
        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI makes the settings screen open this app's details page, where the
                // permission can be turned on by hand.
                Uri uri = Uri.fromParts("package", HelpActivity.this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        btnGrantAudioPermission = findViewById(R.id.btnGrantAudioPermission);
        btnGrantAudioPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests only RECORD_AUDIO; the answer arrives in onRequestPermissionsResult
                // with this request code.
                AutoPermissions.Companion.loadSelectedPermission(HelpActivity.this, 1432, Manifest.permission.RECORD_AUDIO);
            }
        });

        tvExplanation2 = findViewById(R.id.tvExplanation2);
        tvExplanation3 = findViewById(R.id.tvExplanation3);

        btnLaunchLWPSelect = findViewById(R.id.btnLaunchLWPSelect);
        btnLaunchLWPSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    // finish closes this screen right after the chooser starts.
                    startActivityForResult(intent, 0);
                    finish();
                } catch (Exception e) {
                    Alert.show(HelpActivity.this, "Unable to open live wallpaper selector. Your device may not support live wallpapers", "Error");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Three layouts: permission still missing after a permanent denial shows the settings
        // route, a granted permission shows only the wallpaper button, and any other case shows
        // the grant button.
        if (permanentlyDenied && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            btnGrantAudioPermission.setVisibility(View.GONE);
            btnLaunchLWPSelect.setVisibility(View.GONE);
            tvExplanation2.setVisibility(View.VISIBLE);
            tvExplanation3.setVisibility(View.VISIBLE);
            btnOpenSettings.setVisibility(View.VISIBLE);
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            btnGrantAudioPermission.setVisibility(View.GONE);
            btnLaunchLWPSelect.setVisibility(View.VISIBLE);
            tvExplanation2.setVisibility(View.GONE);
            tvExplanation3.setVisibility(View.GONE);
            btnOpenSettings.setVisibility(View.GONE);
        } else {
            btnGrantAudioPermission.setVisibility(View.VISIBLE);
            btnLaunchLWPSelect.setVisibility(View.GONE);
            tvExplanation2.setVisibility(View.VISIBLE);
            tvExplanation3.setVisibility(View.GONE);
            btnOpenSettings.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //This method provides us the call to do what we want after permissions are approved
        AutoPermissions.Companion.parsePermissions(HelpActivity.this, requestCode, permissions, new AutoPermissionsListener() {
            @Override
            public void onGranted(int requestCode, String[] permissions) {
                L.log(L.DEBUG, TAG, "Permission granted");
            }

            @Override
            public void onDenied(int requestCode, String[] permissions) {
                L.log(L.DEBUG, TAG, "Permission denied");

                // shouldShowRequestPermissionRationale exists only from API 23, which is also when
                // runtime permissions began, so older devices skip this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    L.log(L.ERROR, TAG, "shouldShowRequestPermissionRationale: " + HelpActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
                    // After a denial this returns false when the system will no longer show the
                    // request dialog, so the only route left is the app settings page.
                    if (!HelpActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        HelpActivity.this.permanentlyDenied = true;
                        HelpActivity.this.tvExplanation2.setVisibility(View.VISIBLE);
                        HelpActivity.this.btnOpenSettings.setVisibility(View.VISIBLE);
                        HelpActivity.this.btnGrantAudioPermission.setVisibility(View.GONE);
                        HelpActivity.this.btnLaunchLWPSelect.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
