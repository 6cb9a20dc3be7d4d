/*
 * Shows the saved config named by EXTRA_CONFIG_NAME, with its screenshot, and uploads it when the
 * button is pressed. upload builds the request body and address on the main thread, sends one POST
 * on a new thread and hands the outcome to onUploadFinished on the main thread. The body is
 * toPresetXml's rendering of ConfigData.getPreferenceValues, and the config's name goes in the
 * query string. Only a 2xx reply counts as success, which marks the config uploaded and stores it.
 */
package fendania.vizclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Shows the saved config named by EXTRA_CONFIG_NAME and uploads it to the config server as one
 * POST whose body is the config's values in the preset files' XML form. A successful upload marks
 * the config uploaded.
 */
public class UploadConfigActivity extends Activity {

    private static final String TAG = UploadConfigActivity.class.getSimpleName();

    /**
     * Key of the intent extra holding the name of the config to show and upload.
     */
    public static final String EXTRA_CONFIG_NAME = "fendania.vizclock.EXTRA_CONFIG_NAME";

    /**
     * Applied separately to connecting and to reading the reply, so each may take up to 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private ConfigModel config;
    private TextView tvUploadStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_config);

        DB.initRealm(getApplicationContext());

        config = ConfigData.getConfigByName(getIntent().getStringExtra(EXTRA_CONFIG_NAME));

        TextView tvUploadConfigName = findViewById(R.id.tvUploadConfigName);
        TextView tvUploadConfigCreator = findViewById(R.id.tvUploadConfigCreator);
        TextView tvUploadConfigDescription = findViewById(R.id.tvUploadConfigDescription);
        ImageView ivUploadConfigScreenshot = findViewById(R.id.ivUploadConfigScreenshot);
        tvUploadStatus = findViewById(R.id.tvUploadStatus);

        tvUploadConfigName.setText(config.getName());
        tvUploadConfigCreator.setText(config.getCreator());
        tvUploadConfigDescription.setText(config.getDescription());

        // The icon shows while the screenshot loads or when no file is there.
        Glide.with(this)
                .load(config.getStrScreenShotLocation())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon)
                .into(ivUploadConfigScreenshot);

        Button btnUploadConfig = findViewById(R.id.btnUploadConfig);
        btnUploadConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    /**
     * Posts off the main thread; the result comes back to onUploadFinished on the main thread.
     */
    private void upload() {
        tvUploadStatus.setText(R.string.upload_in_progress);

        // Everything the worker thread needs is read from config here, since Realm objects may
        // only be used on the thread that loaded them.
        final String body = toPresetXml(ConfigData.getPreferenceValues(config));
        final String name = config.getName();
        final String address = getString(R.string.upload_url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // The name lets the server keep the upload under the config's name
                    URL url = new URL(address + "?name=" + URLEncoder.encode(name, "UTF-8"));
                    L.log(L.DEBUG, TAG, "Uploading config: " + name + " to: " + url);

                    // The length must count UTF-8 bytes, not characters: "é" is one character but
                    // two bytes.
                    byte[] bytes = body.getBytes("UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Sends that byte count as Content-Length and streams the body without
                    // buffering it.
                    connection.setFixedLengthStreamingMode(bytes.length);
                    connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");

                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }

                    // Waits for the server's reply after the body has been sent.
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    // Any status outside 200 to 299 is an error, for example 404 becomes "HTTP
                    // 404".
                    if (status < 200 || status > 299) {
                        error = "HTTP " + status;
                    }
                } catch (IOException e) {
                    L.log(L.ERROR, TAG, "Upload failed", e);
                    // The class name stands in when there is no message, so a failure never
                    // reports null, which onUploadFinished takes for success.
                    error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                }

                final String result = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadFinished(result);
                    }
                });
            }
        }).start();
    }

    /**
     * error is null when the server took the config.
     */
    private void onUploadFinished(String error) {
        if (error == null) {
            L.log(L.DEBUG, TAG, "Uploaded config: " + config.getName());
            config.setUploaded(true);
            // Stored again so that the uploaded flag persists.
            ConfigData.addOrUpdateConfig(config);
            tvUploadStatus.setText(R.string.upload_done);
        } else {
            L.log(L.ERROR, TAG, "Upload of config: " + config.getName() + " failed: " + error);
            tvUploadStatus.setText(R.string.upload_failed);
            // The dialog names the config and the error text from upload.
            AlertUtils.showOKDialog(this, getString(R.string.upload_error_title), getString(R.string.upload_error, config.getName(), error));
        }
    }

    /**
     * The form of the preset files, Android's own SharedPreferences XML. Only int and boolean
     * values go in: the background image path names a file on this phone only.
     */
    private static String toPresetXml(Map<String, Object> values) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // A Boolean prints as true or false, so the entry k=true gives <boolean name="k"
            // value="true" />.
            if (value instanceof Boolean) {
                xml.append("    <boolean name=\"").append(entry.getKey()).append("\" value=\"").append(value).append("\" />\n");
            } else if (value instanceof Integer) {
                // An Integer 5 under the key k gives <int name="k" value="5" />; other types are
                // left out.
                xml.append("    <int name=\"").append(entry.getKey()).append("\" value=\"").append(value).append("\" />\n");
            }
        }
        xml.append("</map>\n");
        return xml.toString();
    }
}
