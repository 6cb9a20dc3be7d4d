// Stands in for the phone's tab hosting under Robolectric, which has no activity thread to start a
// tab's activity inside its group. startActivity builds the tab's activity through Robolectric's
// ActivityController (create, start, postCreate, resume; the group's window shows it), remembers it
// by id and hands back its Window for the real TabHost to show. The group's resume, pause, stop and
// destroy reach the tab's activity through the dispatch methods, as on the phone; like a tab
// group's manager there, only the current activity is resumed.
package shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    private static class Tab {
        final String id;
        final ActivityController<? extends Activity> controller;
        boolean resumed;
        boolean stopped;

        Tab(String id, ActivityController<? extends Activity> controller) {
            this.id = id;
            this.controller = controller;
        }
    }

    /** The started activities by id, in the order they were started. */
    private final Map<String, Tab> tabs = new LinkedHashMap<>();
    private Tab current;

    /** An id started before gets its activity back, made current and resumed. */
    @Implementation
    public Window startActivity(String id, Intent intent) {
        Tab tab = tabs.get(id);
        if (tab == null) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            Activity activity = ReflectionHelpers.callConstructor(cls);
            tab = new Tab(id, ActivityController.of(activity, intent).create().start().postCreate(null).resume());
            tab.resumed = true;
            tabs.put(id, tab);
        }
        if (current != null && current != tab) {
            pauseTab(current);
        }
        current = tab;
        resumeTab(tab);
        return tab.controller.get().getWindow();
    }

    @Implementation
    public Activity getActivity(String id) {
        Tab tab = tabs.get(id);
        return tab == null ? null : tab.controller.get();
    }

    @Implementation
    public Activity getCurrentActivity() {
        return current == null ? null : current.controller.get();
    }

    @Implementation
    public String getCurrentId() {
        return current == null ? null : current.id;
    }

    @Implementation
    public void dispatchResume() {
        if (current != null) {
            resumeTab(current);
        }
    }

    @Implementation
    public void dispatchPause(boolean finishing) {
        if (current != null) {
            pauseTab(current);
        }
    }

    @Implementation
    public void dispatchStop() {
        for (Tab tab : tabs.values()) {
            stopTab(tab);
        }
    }

    @Implementation
    public void dispatchDestroy(boolean finishing) {
        for (Tab tab : tabs.values()) {
            stopTab(tab);
            tab.controller.destroy();
        }
        tabs.clear();
        current = null;
    }

    private void resumeTab(Tab tab) {
        if (tab.resumed) {
            return;
        }
        if (tab.stopped) {
            tab.controller.restart();
            tab.stopped = false;
        }
        tab.controller.resume();
        tab.resumed = true;
    }

    private void pauseTab(Tab tab) {
        if (tab.resumed) {
            tab.controller.pause();
            tab.resumed = false;
        }
    }

    private void stopTab(Tab tab) {
        pauseTab(tab);
        if (!tab.stopped) {
            tab.controller.stop();
            tab.stopped = true;
        }
    }
}
