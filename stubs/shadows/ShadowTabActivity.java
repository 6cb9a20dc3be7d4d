// Stands in for the phone's tab hosting under Robolectric. Robolectric's own TabActivity shadow
// hands out a TabHost that is not in the layout; this empty one lets the real TabActivity code run,
// so it finds the layout's TabHost and sets it up with its LocalActivityManager.
package shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
