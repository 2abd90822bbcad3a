package com.sec.android.service.cm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import host.DevicePackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: a client of the service; prints what the device's package manager holds after each step. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// the client: the app's own process, holding the permission
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a")};
		shadowOf(app).grantPermissions(Manifest.permission.PERMISSION_MANAGEMENT);
		Intent intent = new Intent(CapabilityManagerService.ACTION_MANAGEMENT_PERMISSION);
		// The service is built and created here, and its local binder is used directly as the
		// manager.
		ICapabilityManager manager = ICapabilityManager.Stub.asInterface(Robolectric.buildService(CapabilityManagerService.class, intent).create().get().onBind(intent));
		String pkg = "com.example.app";
		print("bound");
		manager.enableCapabilityManager();
		print("enableCapabilityManager");
		manager.blockPermission(new String[] {"android.permission.CAMERA", "android.permission.READ_CONTACTS"}, pkg);
		print("blockPermission");
		// The blocked set is a TreeSet, so after the block step it prints
		// [android.permission.CAMERA, android.permission.READ_CONTACTS]. After this allow step
		// only android.permission.READ_CONTACTS is left.
		manager.allowPermission(new String[] {"android.permission.CAMERA"}, pkg);
		print("allowPermission");
		manager.setAlertDialogEnableType(1);
		print("setAlertDialogEnableType");
		manager.setAlertDialogVisible(pkg);
		print("setAlertDialogVisible");
		manager.setAlertDialogInvisible(pkg);
		print("setAlertDialogInvisible");
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
		// The removal broadcast goes to the first registered receiver, as in
		// ApplicationUpdateReceiverTest. This should drop the package's entry, leaving blocked={}.
		shadowOf(app).getReceiversForIntent(removed).get(0).onReceive(app, removed);
		print("package removed");
	}

	static void print(String step)
	{
		// A line looks like "enableCapabilityManager: managed=true alertDialogType=0 blocked={}
		// alertDialogShown=[]".
		System.out.println(step + ": " + DevicePackageManager.device);
	}
}
