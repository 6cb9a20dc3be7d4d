// Stands in for the phone's tab hosting under Robolectric. Robolectric's own TabHost shadow only
// records the tabs; this empty one lets the real TabHost code run, so selecting an Intent tab has
// the LocalActivityManager start its activity and shows that activity's window in the tab content.
package shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
