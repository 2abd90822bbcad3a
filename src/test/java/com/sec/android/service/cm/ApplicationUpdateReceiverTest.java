package com.sec.android.service.cm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import host.DevicePackageManager;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdateReceiverTest
{
	/**
	 * A new instance is put into the static field for each test, so the state one test leaves
	 * behind is not seen by the next.
	 */
	final DevicePackageManager device = DevicePackageManager.device = new DevicePackageManager();

	@Before
	public void twoManagedPackages()
	{
		for (String pkg : new String[] {"a.app", "b.app"})
		{
			device.updateManagedPermissionOfPackage(1, new String[] {"p"}, pkg);
			// Mode 4 with a package name adds just that package to the shown set, and the
			// permission array is not used. After both rounds, blocked is {a.app=[p], b.app=[p]}
			// and shown is [a.app, b.app].
			device.updateManagedPermissionOfPackage(4, null, pkg);
		}
	}

	/** Hands the intent to the receiver that the manifest registers for its action. */
	void receive(Intent intent)
	{
		// get(0) throws if no receiver matches, so the boot test also needs a receiver declared
		// for BOOT_COMPLETED.
		shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).get(0).onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	static Intent removed(String pkg)
	{
		return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
	}

	@Test
	public void fullRemovalClearsThatPackage()
	{
		receive(removed("a.app"));
		assertEquals(Map.of("b.app", Set.of("p")), device.blocked);
		assertEquals(Set.of("b.app"), device.alertDialogShown);
	}

	@Test
	public void removalOfTheManagingAppClearsAllPackages()
	{
		receive(removed("com.sec.android.app.capabilitymanager"));
		assertTrue(device.blocked.isEmpty());
		assertTrue(device.alertDialogShown.isEmpty());
	}

	@Test
	public void updateIntentWithoutDataAndBootChangeNothing()
	{
		String before = device.toString();
		// EXTRA_REPLACING marks this removal as part of an update.
		receive(removed("a.app").putExtra(Intent.EXTRA_REPLACING, true));
		receive(new Intent(Intent.ACTION_PACKAGE_REMOVED));
		receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(before, device.toString());
	}
}
