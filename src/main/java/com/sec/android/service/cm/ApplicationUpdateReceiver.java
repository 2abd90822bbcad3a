/*
 * Reacts to package broadcasts, and only package removal leads to any work. On a full uninstall,
 * where the removal is not part of an update, it makes two calls to the platform package manager.
 * The first removes the managed-permission data and the second hides the alert dialog. Both calls
 * target the removed package, or pass a null package name when the removed package is the one
 * named in the literal. Boot and package-added broadcasts are only logged. If the framework lacks
 * these calls, the NoSuchMethodError is caught and only logged.
 */
package com.sec.android.service.cm;

import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

public class ApplicationUpdateReceiver extends BroadcastReceiver
{
	private static final String TAG = "CapabilityManagerService";
	/**
	 * Mode codes passed as the first argument of updateManagedPermissionOfPackage; they carry the
	 * same numbers as the public constants in CapabilityManagerService.
	 */
	private final int MODE_UPDATE_BLOCK_PERMISSION 		= 1;
	private final int MODE_UPDATE_ALLOW_PERMISSION 		= 2;
	private final int MODE_UPDATE_REMOVE_PACKAGE		= 3;
	private final int MODE_UPDATE_VISIBLE_ALERTDIALOG  	= 4;
	private final int MODE_UPDATE_INVISIBLE_ALERTDIALOG = 5;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action;

		// check
		if(intent == null)
			return;

		action = intent.getAction();

		Log.d(TAG, "Receiver Broadcast:" + action);
		
		if(Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
		}
		else if(Intent.ACTION_PACKAGE_ADDED.equals(action))
		{
		}
		else if(Intent.ACTION_PACKAGE_REMOVED.equals(action))
		{
			// The package name travels in the intent data as a package URI, so a missing URI
			// leaves nothing to act on.
			Uri data = intent.getData();
			
			if(null == data)
			{
				return;
			}
			
			// For a URI such as "package:com.example.app" the scheme-specific part is
			// "com.example.app".
			String pkgname = data.getSchemeSpecificPart();
			
			if(null == pkgname)
			{
				return;
			}

			try
			{
				// EXTRA_REPLACING is true when the removal is the first half of an update, so the
				// managed data is kept and only a log line is written.
				if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				{
					Log.d(TAG, "The package(" + pkgname + ") updated");
				}
				else //FullRemove
				{
					Log.d(TAG, "The package(" + pkgname + ") removed");					

					// removing the managing app itself clears the data of all packages
					if("com.sec.android.app.capabilitymanager".equals(pkgname))
					{
						// Removal of the data comes before hiding the dialog, for the same null
						// (all packages) target.
						AppGlobals.getPackageManager().updateManagedPermissionOfPackage(MODE_UPDATE_REMOVE_PACKAGE, null, null);
						AppGlobals.getPackageManager().updateManagedPermissionOfPackage(MODE_UPDATE_INVISIBLE_ALERTDIALOG, null, null);
					}
					else
					{
						AppGlobals.getPackageManager().updateManagedPermissionOfPackage(MODE_UPDATE_REMOVE_PACKAGE, null, pkgname);
						AppGlobals.getPackageManager().updateManagedPermissionOfPackage(MODE_UPDATE_INVISIBLE_ALERTDIALOG, null, pkgname);
					}
				}
			} 
			catch(NoSuchMethodError e)
			{
				Log.w(TAG, "Framework does not support management of permission.");
				e.printStackTrace();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}// else
	}// onReceive
}// class
