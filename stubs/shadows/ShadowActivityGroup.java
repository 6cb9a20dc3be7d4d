// Stands in for the phone's tab hosting under Robolectric. Robolectric's own ActivityGroup shadow
// replaces getCurrentActivity; this empty one lets the real ActivityGroup code run, so its
// LocalActivityManager (see ShadowLocalActivityManager) starts and drives the tab's activity.
package shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
