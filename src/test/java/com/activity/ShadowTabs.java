package com.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Test host help for MaMainActivity's tabs: Robolectric's own TabHost shadow shows no tab and its ActivityThread
 * cannot launch an ActivityGroup's child, so TabHost runs as written and each tab's activity is started here.
 * Use with @Config(shadows = {ShadowTabs.class, ShadowTabs.Host.class, ShadowTabs.Spec.class}).
 */
@Implements(LocalActivityManager.class)
public class ShadowTabs {
	private final Map<String, ActivityController<? extends Activity>> m_mapTab = new HashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> m_current;
	private boolean m_bIsResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// The controller is reused per tab id, so returning to a tab never builds a second
		// activity for it.
		m_current = m_mapTab.get(id);
		if (m_current == null) {
			// not made visible: the tab's decor view goes into the TabHost's content
			m_current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).create().start().postCreate(null);
			m_mapTab.put(id, m_current);
			// A tab created while the host is resumed is resumed too, to match the other tabs.
			if (m_bIsResumed) {
				m_current.resume();
			}
		}
		// The returned window's decor view is what TabHost places in its content.
		return m_current.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until a tab has been started.
		return m_current == null ? null : m_current.get();
	}

	@Implementation
	protected void dispatchResume() {
		m_bIsResumed = true;
		// Every tab started so far follows the host, not only the current one.
		for (ActivityController<? extends Activity> tab : m_mapTab.values()) {
			tab.resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		m_bIsResumed = false;
		for (ActivityController<? extends Activity> tab : m_mapTab.values()) {
			tab.pause();
		}
	}

	/**
	 * These empty shadows replace Robolectric's own TabHost and TabSpec shadows, so the framework
	 * code runs as written.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
