/*
 * Shows a live preview of the config being edited and lets the user save it under a name, pick
 * background images and edit or apply saved configs. Clicks in the two lists reach the activity as
 * EventBus events, so it only reacts to them between onStart and onStop, when it is registered. It
 * talks to the preview only through the static PreviewPreferences fields: it sets values and
 * raises flags such as bSaveScreenshot or bClockColorsChanged, and the preview posts
 * ScreenshotSaveCompletedEvent back. The banner loads only after AdConsentEvent, which the consent
 * request made in the first onStart produces.
 */
package fendania.vizclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mopub.mobileads.MoPubView;

import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import fendania.vizclock.Ads.AdConsentEvent;
import fendania.vizclock.Ads.GdprHelper;
import fendania.vizclock.Wallpaper.PreviewPreferences;
import fendania.vizclock.Wallpaper.ScreenshotSaveCompletedEvent;

/**
 * The configs screen: a live preview of the config being edited, saving it under a name, the
 * previous background images and the saved configs list, with a banner below once ads may load.
 */
public class ConfigsActivity extends AppCompatActivity {

    private static final String TAG = ConfigsActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to tell this picker's result apart from any
     * other.
     */
    private static final int REQUEST_PICK_BACKGROUND = 5231;
    private static final String AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

    private GLPreviewSurfaceView glPreview;
    private MyGLSurfaceRenderer glRenderer;
    private EditText etConfigName;
    private EditText etConfigCreator;
    private EditText etConfigDescription;
    private RecyclerView rvBackgroundImages;
    private MoPubView adView;

    /**
     * The same list ConfigsAdapter shows, so saveConfig edits it in place and then notifies the
     * adapter.
     */
    private ArrayList<ConfigModel> configs;
    private ConfigsAdapter configsAdapter;
    private BackgroundImageAdapter backgroundImageAdapter;

    /**
     * Consent is asked for once, from the first onStart, after registering on the EventBus: the
     * answer can come at once, and it would be missed before registering.
     */
    private boolean consentRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configs);

        // Done before any of the data reads further down in onCreate.
        DB.initRealm(getApplicationContext());
        FileUtils.createFolders(getApplicationContext());

        glPreview = findViewById(R.id.glPreview);
        glRenderer = new MyGLSurfaceRenderer(this);
        glPreview.setRenderer(glRenderer);

        etConfigName = findViewById(R.id.etConfigName);
        etConfigCreator = findViewById(R.id.etConfigCreator);
        etConfigDescription = findViewById(R.id.etConfigDescription);

        Button btnSaveConfig = findViewById(R.id.btnSaveConfig);
        btnSaveConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        Button btnAddBackgroundImage = findViewById(R.id.btnAddBackgroundImage);
        btnAddBackgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for any image that can be opened as a stream, because addBackgroundImage
                // reads it through the ContentResolver.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_PICK_BACKGROUND);
            }
        });

        // Last used first
        rvBackgroundImages = findViewById(R.id.rvBackgroundImages);
        rvBackgroundImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundImageAdapter = new BackgroundImageAdapter(this,
                PreviousBackgroundData.getPreviousBackgroundsOrdered(PreviousBackgroundModel.LASTUSEDDATE_COLUMN, Sort.DESCENDING));
        rvBackgroundImages.setAdapter(backgroundImageAdapter);

        // Sorted by name, but saveConfig appends new configs at the end, so a new one sits last
        // until the screen is built again.
        configs = ConfigData.getAllConfigs(ConfigModel.COLUMN_NAME, Sort.ASCENDING);
        RecyclerView rvConfigs = findViewById(R.id.rvConfigs);
        rvConfigs.setLayoutManager(new LinearLayoutManager(this));
        // The list sits in the screen's scroll view, which does the scrolling
        rvConfigs.setNestedScrollingEnabled(false);
        configsAdapter = new ConfigsAdapter(configs, this);
        rvConfigs.setAdapter(configsAdapter);

        adView = findViewById(R.id.adView);
        // Only the unit is set here; onAdConsent makes the first request.
        adView.setAdUnitId(AD_UNIT_ID);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, because EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);

        // The flag belongs to this instance, so an activity created again, for example after a
        // rotation, asks once more.
        if (!consentRequested) {
            consentRequested = true;
            new GdprHelper(this).initialise();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL view has to be resumed and paused together with the activity; the renderer gets
        // its own call after the view's.
        glPreview.onResume();
        glRenderer.onResume();
    }

    @Override
    public void onPause() {
        glPreview.onPause();
        glRenderer.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the renderer and the ad view before the activity goes.
        glRenderer.onDestroy();
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Stores the preview's values under the typed name, then asks the preview for the screenshot
     * that ScreenshotSaveCompletedEvent reports.
     */
    private void saveConfig() {
        String name = etConfigName.getText().toString();

        // The same file name ConfigsAdapter's Copy gives a config's screenshot
        PreviewPreferences.strScreenShotLocation = FileUtils.getImageDir(this) + name + "_screenshot.png";
        // Tools.saveConfig copies strScreenShotLocation with the other PreviewPreferences values
        // into the model, so the path has to be set first, even though the file is written later.
        ConfigModel config = Tools.saveConfig(name, etConfigCreator.getText().toString(), etConfigDescription.getText().toString());
        L.log(L.DEBUG, TAG, "Saved config: " + name);

        // Saving under an existing name replaces that config, so its row is replaced too
        int index = -1;
        // Exact name match: with rows [A, B], saving "B" gives index 1 and replaces row 1, while
        // saving "C" leaves index at -1 and appends it at position 2.
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getName().equals(name)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            configs.set(index, config);
            configsAdapter.notifyItemChanged(index);
        } else {
            configsAdapter.addItem(config, configs.size());
        }

        // Raised last, once the path and the row are in place; the preview then writes the image
        // to strScreenShotLocation and reports it with ScreenshotSaveCompletedEvent.
        PreviewPreferences.bSaveScreenshot = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or one without a Uri is ignored.
        if (requestCode == REQUEST_PICK_BACKGROUND && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            addBackgroundImage(data.getData());
        }
    }

    /**
     * Saves the picked image as a PNG of the display's size in the image folder and puts it first
     * in the row.
     */
    private void addBackgroundImage(Uri uri) {
        // The time in milliseconds makes each picked image's file name new, so earlier backgrounds
        // are never overwritten.
        String fileName = "background" + System.currentTimeMillis() + Extensions.IMAGE_EXTENSION;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        File destination = new File(FileUtils.getImageDir(this) + fileName);

        L.log(L.DEBUG, TAG, "Adding background image: " + uri + " as: " + destination.getAbsolutePath());
        // The image is stored at the display's pixel size, for example 1080 by 1920 on such a
        // screen.
        if (BitmapTools.saveURIAsPNGImageToDisk(getContentResolver(), uri, displayMetrics.widthPixels, displayMetrics.heightPixels, destination)) {
            // The time taken now becomes its last used date, which is why it belongs at position 0
            // of the last-used-first row.
            PreviousBackgroundModel previousBackgroundModel = new PreviousBackgroundModel(fileName, System.currentTimeMillis());
            PreviousBackgroundData.addOrUpdatePreviousBackground(previousBackgroundModel);
            backgroundImageAdapter.addItemAtPosition(0, previousBackgroundModel);
            rvBackgroundImages.scrollToPosition(0);
        } else {
            // Nothing is stored or added to the row on failure.
            AlertUtils.showOKDialog(this, getString(R.string.configs_error_title), getString(R.string.configs_add_background_error));
        }
    }

    @Subscribe
    public void onConfigEdit(ConfigEditEvent event) {
        L.log(L.DEBUG, TAG, "Editing config: " + event.configName);
        // Loads the stored values into PreviewPreferences for the preview, then fills the three
        // text fields so that saving again without renaming replaces this config.
        ConfigData.loadDataToPreview(event.configName);

        ConfigModel config = ConfigData.getConfigByName(event.configName);
        etConfigName.setText(config.getName());
        etConfigCreator.setText(config.getCreator());
        etConfigDescription.setText(config.getDescription());

        // Makes the preview take the loaded colours
        PreviewPreferences.bClockColorsChanged = true;
    }

    /**
     * Selects the config and writes its values into the wallpaper's settings, whose change
     * listener makes the running wallpaper take them.
     */
    @Subscribe
    public void onConfigApply(ConfigApplyEvent event) {
        L.log(L.DEBUG, TAG, "Applying config: " + event.config.getName());
        ConfigData.setSelected(event.config.getName());
        // event.position is the tapped row, which the adapter marks as selected.
        configsAdapter.updateSelectedItem(event.position);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Values that are neither Boolean nor Integer are written as strings, so the map may only
        // hold these three types or the cast throws.
        for (Map.Entry<String, Object> entry : ConfigData.getPreferenceValues(event.config).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // apply updates the in-memory settings at once and writes them to disk in the background.
        editor.apply();
    }

    @Subscribe
    public void onShowCopyConfigError(ShowCopyConfigErrorEvent event) {
        // The config's name fills the message's format argument.
        AlertUtils.showOKDialog(this, getString(R.string.configs_error_title), getString(R.string.configs_copy_error, event.configName));
    }

    @Subscribe
    public void onBackgroundImageSelectionChanged(BackgroundImageSelectionChangedEvent event) {
        L.log(L.DEBUG, TAG, "Background image selected: " + event.fileName);
        // Pointing the preview at the file and turning bBackgroundImage on makes it show the
        // image.
        PreviewPreferences.strCustomBackgroundImage = FileUtils.getImageDir(this) + event.fileName;
        PreviewPreferences.bBackgroundImage = true;

        // Refreshes the last used date, so the image comes first the next time the row is loaded;
        // the row is not reordered now.
        PreviousBackgroundData.addOrUpdatePreviousBackground(new PreviousBackgroundModel(event.fileName, System.currentTimeMillis()));
    }

    /**
     * Posted from the preview's GL thread, hence the main thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenshotSaveCompleted(ScreenshotSaveCompletedEvent event) {
        // Rebinding loads the new screenshot into its row
        configsAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdConsent(AdConsentEvent event) {
        L.log(L.DEBUG, TAG, "Ad consent completed: " + event.completed);
        // The banner is requested whatever the outcome; completed is only logged.
        adView.loadAd();
    }
}
