package fendania.vizclock.Wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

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
        L.log(L.DEBUG,TAG, "onCreate");
		addPreferencesFromResource(R.xml.wallpaperprefs);

        L.log(L.DEBUG,TAG, "loading saved configs");
        // Null if the XML has no "oConfig" key. The list preference is handed to
        // ExternalModels.Check together with the application context.
        final ListPreference lp = (ListPreference) findPreference("oConfig");
        ExternalModels.Check(getApplicationContext(),lp);
		// Registered after the XML defaults are written, so only a chosen config reaches the listener
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		L.log(L.DEBUG,"WallpaperSettings","onDestroy()");
		// Unregister listeners
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// Listener on changes to preference values
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Writing the config's values fires this again for their keys, which are skipped here
		if (!"oConfig".equals(key)) return;
		String strConfig = pref.getString(key, "");
		// A path is a preset or saved config file; any other name is an app asset such as default.xml
		try (InputStream is = strConfig.startsWith("/") ? new FileInputStream(strConfig) : getAssets().open(strConfig)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			SharedPreferences.Editor editor = pref.edit();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) continue;
				String strName = parser.getAttributeValue(null, "name");
				String strValue = parser.getAttributeValue(null, "value");
				if (parser.getName().equals("int")) editor.putInt(strName, Integer.parseInt(strValue));
				else if (parser.getName().equals("boolean")) editor.putBoolean(strName, Boolean.parseBoolean(strValue));
			}
			editor.commit();
		} catch (Exception e) {
			L.log(L.ERROR, TAG, "Unable to load config " + strConfig + ": " + e.getMessage());
		}
	}
}
