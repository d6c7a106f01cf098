package com.ixnoria.launcher.shared;

import unnamed.ShutdownCheck;

/**
 * Base class of the launcher application: it tells whether a shutdown is running
 * and describes itself for crash reports.
 */
public abstract class AbstractLauncherApplication implements ShutdownCheck
{
	/**
	 * @return version information of the running application, sent with crash reports
	 */
	public abstract String getLauncherApplicationInfo();
}
