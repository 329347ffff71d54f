/*
 * A plain holder of a package name and an activity class name. The constructor sets both, the two
 * getters only read them back, and there are no setters.
 */
package com.syrovan.setting;

/**
 * A share target: the app's package and the activity that takes the shared content.
 */
public class AppInfo {

	private String appPkgName;
	private String appLauncherClassName;

	public AppInfo(String appPkgName, String appLauncherClassName) {
		this.appPkgName = appPkgName;
		this.appLauncherClassName = appLauncherClassName;
	}

	public String getAppPkgName() {
		return appPkgName;
	}

	public String getAppLauncherClassName() {
		return appLauncherClassName;
	}
}
