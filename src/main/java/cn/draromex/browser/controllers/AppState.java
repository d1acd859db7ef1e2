/*
 * Keeps browser-wide state in one lazily created instance. Callers go through getInstance to store
 * and read the list of web views and the SharedPreferences, and every caller shares the same
 * fields.
 */
package cn.draromex.browser.controllers;

import android.content.SharedPreferences;

import cn.draromex.browser.components.CustomWebView;

import java.util.List;

public final class AppState {
	private List<CustomWebView> webViews;
	private List<String> pendingUrls = null;
	private List<String> blockedUrls = null;
	private SharedPreferences preferences;

	/**
	 * The holder class is loaded, and the instance built, only on the first call. Class
	 * initialization makes that creation happen once, even across threads.
	 */
	public static AppState getInstance() {
		return InstanceHolder.instance;
	}

	public List<CustomWebView> getWebViews() {
		return webViews;
	}

	public void setWebViews(List<CustomWebView> webViews) {
		this.webViews = webViews;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	private static final class InstanceHolder {
		private static final AppState instance = new AppState();
	}
}
