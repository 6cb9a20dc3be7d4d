/*
 * Shows a settings slider built in code, made of a title, a SeekBar and a live number, and stores
 * the chosen value as an int under the preference key. The stored or default value seeds the bar
 * each time the view is created. While the user drags, each step is clamped to the minimum,
 * displayed and remembered, and only lifting the thumb commits the value. Readers of that key
 * therefore see one write per drag, not one per step.
 */
package fendania.vizclock.Wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference
							   implements SeekBar.OnSeekBarChangeListener {

    /**
     * onCreateView resets the range to 1..100 and the default to 50, so these initial values and
     * the constructor's defaultValue never reach the bar.
     */
    private int maximum=100;
    private int minimum=10;
    private int defaultValue=30;
    /**
     * Latest value, whether from storage or from dragging; it seeds the bar every time the view is
     * created.
     */
    private int oldValue=30;
    /**
     * Holds the value between drag steps until it is written when the touch ends.
     */
    private int g_progress=30;
    private TextView monitorBox;

    public SeekBarPreference(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        // Reads defaultValue from the "fendania.vizclock" attribute namespace, or 1 if absent.
        // Only this constructor does so.
        defaultValue = attrs.getAttributeIntValue("fendania.vizclock",
                "defaultValue", 1);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);



        maximum=100;
        minimum=1;
        defaultValue=50;

        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lpTitleTextBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The seek bar row is a fixed 80 pixels tall under the title.
        RelativeLayout.LayoutParams lpSeekBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,80);
        RelativeLayout.LayoutParams lpMonitorBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setPadding(20, 0, 20, 0);
        TextView titleBox = new TextView(getContext());
        titleBox.setText(getTitle());
        titleBox.setTextSize(18);
        titleBox.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleBox.setGravity(Gravity.START);

        SeekBar seek = new SeekBar(getContext());
        seek.setMax(maximum);
        // Set before the listener is attached, so this starting value does not trigger
        // onProgressChanged.
        seek.setProgress(oldValue);
        seek.setOnSeekBarChangeListener(this);


        monitorBox = new TextView(getContext());
        monitorBox.setTextSize(20);
        monitorBox.setTextColor(Color.WHITE);
        monitorBox.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        // Displays the bar's own progress, which SeekBar keeps within 0..max; for example, a
        // stored 500 shows as 100.
        setProgress(seek.getProgress());

        // These ids let the BELOW rules refer to the title view; they only need to be distinct
        // within this layout.
        titleBox.setId(1);
        seek.setId(2);

        monitorBox.setId(3);

        lpSeekBox.addRule(RelativeLayout.BELOW, titleBox.getId());

        lpMonitorBox.addRule(RelativeLayout.BELOW, titleBox.getId());
        lpMonitorBox.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        lpMonitorBox.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

        titleBox.setLayoutParams(lpTitleTextBox);
        seek.setLayoutParams(lpSeekBox);
        monitorBox.setLayoutParams(lpMonitorBox);
        layout.addView(titleBox);
        layout.addView(seek);
        layout.addView(monitorBox);

        // The whole layout takes the framework widget_frame id.
        layout.setId(android.R.id.widget_frame);

        return layout;
    }

    /**
     * Any exception while setting the text, such as monitorBox not yet being created, is ignored;
     * the value is returned unchanged either way.
     */
    private int setProgress(int pr)
    {

        try {
            monitorBox.setText(String.valueOf(pr));
        }
        catch (Exception e)
        {

        }

        return pr;
    }

    public void onProgressChanged(SeekBar seek,
                                  int newValue,
                                  boolean fromTouch) {
        // Clamps from below only: dragging to 0 shows, and later stores, 1 while the bar itself
        // sits at 0.
        int tempValue = Math.max(minimum,newValue);
        oldValue = tempValue;
        setProgress(tempValue);
        g_progress = tempValue;
    }

    public void onStartTrackingTouch(SeekBar seek) {
    }

    public void onStopTrackingTouch(SeekBar seek) {
        // Commits the value from the latest onProgressChanged, or 30 if none has run yet.
        updatePreference(g_progress);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Used when the preference XML declares a default; 50 if that attribute has no value.
        return ta.getInt(index, 50);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue,
                                     Object defaultValue) {
        // When restoring, the stored int is used, or 500 if nothing is stored. Otherwise the XML
        // default is persisted so that later reads find it.
        int temp = restoreValue ? this.getPersistedInt(500)
                : (Integer) defaultValue;

        if(!restoreValue)
            persistInt(temp);
        oldValue = temp;
    }

    private void updatePreference(int newValue) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), newValue);
        // commit writes synchronously before returning and notifies listeners registered on these
        // preferences.
        editor.commit();
    }
}
