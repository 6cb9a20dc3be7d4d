package fendania.vizclock.Wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import fendania.vizclock.File.ExternalModels;
import fendania.vizclock.L;
import fendania.vizclock.R;

/**
 * Preference screen built from R.xml.wallpaperprefs.
 */
public class WallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = WallpaperSettings.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        L.log(3,TAG, "onCreate");
		addPreferencesFromResource(R.xml.wallpaperprefs);

        L.log(3,TAG, "loading saved configs");
        // Null if the XML has no "oConfig" key. The list preference is handed to
        // ExternalModels.Check together with the application context.
        final ListPreference lp = (ListPreference) findPreference("oConfig");
        ExternalModels.Check(getApplicationContext(),lp);
	}

	@Override
	protected void onDestroy() {
		L.log(3,"WallpaperSettings","onDestroy()");
		// Unregister listeners
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// Listener on changes to preference values
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
	}
}
