/*
 * Holds string constants for the monitor module: Apollo profile configuration keys and class name,
 * and the CAT transaction and event types used by the request servlet.
 */
package com.tellelio.monitor.base;

public class Constants {

	/**
	 * system profile
	 */
	public static final String APOLLO = "apollo";

	/**
	 * base profile
	 */
	public static final String PROPERTIES_BASE_PROFILE = "${properties.base.profile}";

	/**
	 * profile key
	 */
	public static final String APOLLO_PROFILES_ACTIVE = "apollo.profiles.active";

	/**
	 * config class name
	 */
	public static final String APOLLO_CONFIG_CLASSNAME = "com.ctrip.framework.apollo.Config";

	public static final String HTTP = "Http";
	public static final String EXCEPTION = "Exception";

}
