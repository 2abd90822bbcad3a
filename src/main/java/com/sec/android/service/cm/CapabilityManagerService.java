/*
 * Runs a bound service whose ICapabilityManager binder lets a client switch package management on
 * or off. Through the same binder a client can block or allow permissions, drop a package's data,
 * and set the permission alert dialog. Each binder method first runs enforcePermission and then
 * forwards its arguments to one platform package manager call, usually
 * updateManagedPermissionOfPackage with one of the MODE codes. NoSuchMethodError and
 * RemoteException from that call are logged and swallowed, so the client sees a normal return.
 * Only the SecurityException from the check reaches the client. Start requests do nothing, and the
 * service is not restarted.
 */
package com.sec.android.service.cm;

import android.app.AppGlobals;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class CapabilityManagerService extends Service
{
	private static final String TAG = "CapabilityManagerService";

	public static final String ACTION_MANAGEMENT_PERMISSION = "com.android.security."+ "capabilitymanager" +".action.MANAGEMENT_PERMISSION";
	/**
	 * Mode codes given as the first argument of updateManagedPermissionOfPackage.
	 */
	public static final int MODE_UPDATE_BLOCK_PERMISSION 	= 1;
	public static final int MODE_UPDATE_ALLOW_PERMISSION 	= 2;
	public static final int MODE_UPDATE_REMOVE_PACKAGE  	= 3;
	public static final int MODE_UPDATE_VISIBLE_ALERTDIALOG  	= 4;
	public static final int MODE_UPDATE_INVISIBLE_ALERTDIALOG  	= 5;

	private final static String PERMISSION_MANAGE = Manifest.permission.PERMISSION_MANAGEMENT;

	/**
	 * Returned from onBind; its methods run on incoming binder calls, which is what lets
	 * enforcePermission see the remote caller's uid and pid.
	 */
	private final ICapabilityManager.Stub binder = new ICapabilityManager.Stub()
	{

		@Override
		public void enableCapabilityManager() throws RemoteException
		{
			// The check sits outside the try, and SecurityException is not one of the caught
			// types, so a denied caller gets the exception and no platform call is made.
			enforcePermission();
			try
			{
				Log.d(TAG, "Enable CapabilityManager");
				
				AppGlobals.getPackageManager().enablePackageManaged(true);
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
		}
		
		@Override
		public void disalbeCapabilityManager() throws RemoteException
		{
			enforcePermission();
			try
			{
				Log.d(TAG, "Disable CapabilityManager");
				
				AppGlobals.getPackageManager().enablePackageManaged(false);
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
		}

		@Override
		public void blockPermission(String[] permissions, String pkgname) throws RemoteException
		{
			enforcePermission();
			try
			{
				Log.d(TAG, "Block permission (" + pkgname + ")");

				// A null array skips the platform call silently, while an empty array is still
				// forwarded.
				if( permissions != null )
					AppGlobals.getPackageManager().updateManagedPermissionOfPackage( MODE_UPDATE_BLOCK_PERMISSION, permissions, pkgname);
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
		}

		@Override
		public void allowPermission(String[] permissions, String pkgname) throws RemoteException
		{
			enforcePermission();
			try
			{
				Log.d(TAG, "Allow permission (" + pkgname + ")");

				if(permissions != null)
					AppGlobals.getPackageManager().updateManagedPermissionOfPackage(MODE_UPDATE_ALLOW_PERMISSION, permissions, pkgname);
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
		}

		@Override
		public void removeBlockedPackageData(String pkgname) throws RemoteException
		{
			enforcePermission();

			try
			{
				// Uses the same remove mode as a full uninstall in ApplicationUpdateReceiver, with
				// no permission list.
				AppGlobals.getPackageManager().updateManagedPermissionOfPackage(MODE_UPDATE_REMOVE_PACKAGE, null, pkgname);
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
		}
		
		@Override
		public void setAlertDialogEnableType(int type) throws RemoteException
		{
			enforcePermission();
			try
			{
				// The type value is forwarded unchanged, with no range check on this side.
				AppGlobals.getPackageManager().setPermissionAlertDialogEnableType(type);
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
		}
		
		@Override
		public void setAlertDialogVisible(String pkgname) throws RemoteException
		{
			enforcePermission();
			try
			{
				AppGlobals.getPackageManager().updateManagedPermissionOfPackage( MODE_UPDATE_VISIBLE_ALERTDIALOG, null, pkgname);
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
		}
		
		@Override
		public void setAlertDialogInvisible(String pkgname) throws RemoteException
		{
			enforcePermission();
			try
			{
				AppGlobals.getPackageManager().updateManagedPermissionOfPackage( MODE_UPDATE_INVISIBLE_ALERTDIALOG, null, pkgname);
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
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.d(TAG, "onBind()");
		return binder;
	}

	@Override
	public void onRebind(Intent intent)
	{
		Log.d(TAG, "onRebind()");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.d(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestory()");
		super.onDestroy();
	}

	/**
	 * The older start callback is routed to onStartCommand, with -1 standing in for the flags.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		onStartCommand(intent, -1, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// not restarted if killed after returning from here
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Throws SecurityException unless both tests pass: the caller's pid and uid hold
	 * PERMISSION_MANAGE, and the caller's uid is signed with the same certificates as this app.
	 * For example, a caller holding the permission but signed with another key gets a result other
	 * than SIGNATURE_MATCH and is refused. It must run inside a binder call, or
	 * Binder.getCallingUid returns this process's own uid.
	 */
	private void enforcePermission()
	{
		Log.d(TAG, "enforcePermission()");
		Log.d(TAG, "calling uid:" + Binder.getCallingUid() + ", pid:" + Binder.getCallingPid());

		int uid = Binder.getCallingUid();
		int pid = Binder.getCallingPid();

		// The permission test comes first, so a caller lacking it is refused without the signature
		// comparison being made.
		if((getApplicationContext().checkPermission(PERMISSION_MANAGE, pid, uid) != PackageManager.PERMISSION_GRANTED) ||
		   (getPackageManager().checkSignatures(getApplicationInfo().uid, uid) !=PackageManager.SIGNATURE_MATCH	))
		{
			Log.d(TAG, "permission denial. securityexception");
			String msg = "Permission Denial: CapabilityManagerService" + " from pid=" + Binder.getCallingPid() +
						", uid=" + Binder.getCallingUid() + " requires " + PERMISSION_MANAGE;
			throw new SecurityException(msg);
		}
		Log.d(TAG, "checkpermission. permission granted");
	}
}// class
