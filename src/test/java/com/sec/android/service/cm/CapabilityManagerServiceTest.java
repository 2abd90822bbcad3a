package com.sec.android.service.cm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import host.DevicePackageManager;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class CapabilityManagerServiceTest
{
	static final int CALLER_UID = 10077, CALLER_PID = 4077;
	static final String PKG = "com.example.app";

	final Application app = RuntimeEnvironment.getApplication();
	final Intent intent = new Intent(CapabilityManagerService.ACTION_MANAGEMENT_PERMISSION);
	ServiceController<CapabilityManagerService> controller = Robolectric.buildService(CapabilityManagerService.class, intent).create();
	/**
	 * For a local binder, Stub.asInterface returns the binder object itself. Calls therefore go
	 * straight to the service, and assertSame can compare it with a later onBind result.
	 */
	ICapabilityManager manager = ICapabilityManager.Stub.asInterface(controller.get().onBind(intent));
	DevicePackageManager device = DevicePackageManager.device = new DevicePackageManager();

	/** The caller: a package of its own uid, signed with the given key. */
	void caller(String key)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.client";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.uid = CALLER_UID;
		info.signatures = new Signature[] {new Signature(key)};
		shadowOf(app.getPackageManager()).installPackage(info);
		ShadowBinder.setCallingUid(CALLER_UID);
		ShadowBinder.setCallingPid(CALLER_PID);
	}

	@Before
	public void signAppAndLetCallerIn()
	{
		// ShadowSignatureCheck compares the signatures of the packages behind two uids. A caller
		// signed "aa" therefore matches the app's own key.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("aa")};
		caller("aa");
		// The grant covers only this pid and uid pair.
		shadowOf(app).grantPermissions(CALLER_PID, CALLER_UID, Manifest.permission.PERMISSION_MANAGEMENT);
	}

	@Test
	public void bindHandsEveryClientTheSameManager()
	{
		assertEquals(CapabilityManagerService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		assertSame(manager, controller.get().onBind(new Intent(intent)));
	}

	@Test
	public void startIsNotSticky()
	{
		// START_NOT_STICKY means the system does not restart the service on its own after killing
		// it.
		assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(intent, 0, 1));
	}

	@Test
	public void callerWithoutPermissionOrSignatureIsRefusedBeforeAnythingIsSent()
	{
		String empty = device.toString();
		// The uid is unchanged, but the permission was granted to CALLER_PID only, so pid + 1
		// lacks it.
		ShadowBinder.setCallingPid(CALLER_PID + 1);
		ThrowingRunnable[] calls = {manager::enableCapabilityManager, manager::disalbeCapabilityManager,
			() -> manager.blockPermission(new String[] {"p"}, PKG), () -> manager.allowPermission(new String[] {"p"}, PKG),
			() -> manager.removeBlockedPackageData(PKG), () -> manager.setAlertDialogEnableType(2),
			() -> manager.setAlertDialogVisible(PKG), () -> manager.setAlertDialogInvisible(PKG)};
		for (ThrowingRunnable call : calls)
			assertThrows(SecurityException.class, call);
		ShadowBinder.setCallingPid(CALLER_PID);
		// The pid now holds the permission again, but the caller's key "bb" differs from the app's
		// "aa". This leaves the signature check alone to refuse the call.
		caller("bb");
		assertThrows(SecurityException.class, manager::enableCapabilityManager);
		assertEquals(empty, device.toString());
	}

	@Test
	public void enableAndDisableManagement() throws Exception
	{
		manager.enableCapabilityManager();
		assertTrue(device.managed);
		manager.disalbeCapabilityManager();
		assertFalse(device.managed);
	}

	@Test
	public void blockAndAllowPermissions() throws Exception
	{
		manager.blockPermission(new String[] {"a", "b"}, PKG);
		assertEquals(Set.of("a", "b"), device.blocked.get(PKG));
		manager.allowPermission(new String[] {"a"}, PKG);
		// Null permission lists leave the blocked set as it was, since the expected map still
		// holds only "b".
		manager.blockPermission(null, PKG);
		manager.allowPermission(null, PKG);
		assertEquals(Map.of(PKG, Set.of("b")), device.blocked);
	}

	@Test
	public void removeBlockedPackageDataDropsOnlyThatPackage() throws Exception
	{
		manager.blockPermission(new String[] {"a"}, PKG);
		manager.blockPermission(new String[] {"a"}, "other");
		manager.removeBlockedPackageData(PKG);
		// The entry for "other" keeps its permission, so removal works on one package key only.
		assertEquals(Map.of("other", Set.of("a")), device.blocked);
	}

	@Test
	public void alertDialogTypeAndVisibility() throws Exception
	{
		manager.setAlertDialogEnableType(2);
		assertEquals(2, device.alertDialogType);
		manager.setAlertDialogVisible(PKG);
		assertEquals(Set.of(PKG), device.alertDialogShown);
		manager.setAlertDialogInvisible(PKG);
		assertTrue(device.alertDialogShown.isEmpty());
	}
}
