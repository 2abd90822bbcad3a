/*
 * Stand-in: the three calls that the device's framework adds to its package manager, which
 * android-all lacks. Only the compile sees this file; at run time FrameworkCopy adds the same
 * calls to android-all's IPackageManager.
 */
package android.content.pm;

import android.os.RemoteException;

public interface IPackageManager
{
	void enablePackageManaged(boolean enable) throws RemoteException;

	void updateManagedPermissionOfPackage(int mode, String[] permissions, String pkgname) throws RemoteException;

	void setPermissionAlertDialogEnableType(int type) throws RemoteException;
}
