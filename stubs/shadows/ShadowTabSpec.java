// Stands in for the phone's tab hosting under Robolectric. Robolectric's own TabSpec shadow keeps
// the indicator and content to itself; this empty one lets the real TabSpec code run, so the real
// TabHost gets the tab's indicator and its Intent content.
package shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
