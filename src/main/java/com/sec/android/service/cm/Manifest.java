/*
 * Holds the permission name that the service requires from its callers.
 */
package com.sec.android.service.cm;

public final class Manifest
{
	public static final class permission
	{
		public static final String PERMISSION_MANAGEMENT = "android.permission.sec.PERMISSION_MANAGEMENT";
	}
}
