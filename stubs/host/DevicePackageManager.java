/* Stand-in for the device's package manager: keeps what the three framework calls set. */
package host;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DevicePackageManager
{
	public static DevicePackageManager device = new DevicePackageManager();

	public boolean managed;
	public int alertDialogType;
	public final Map<String, Set<String>> blocked = new TreeMap<>();
	public final Set<String> alertDialogShown = new TreeSet<>();

	public void enablePackageManaged(boolean enable)
	{
		managed = enable;
	}

	public void setPermissionAlertDialogEnableType(int type)
	{
		alertDialogType = type;
	}

	/** Modes: 1 block, 2 allow, 3 drop the package, 4 show, 5 hide its alert dialog; null for all. */
	public void updateManagedPermissionOfPackage(int mode, String[] permissions, String pkgname)
	{
		switch (mode)
		{
			case 1:
				blocked.computeIfAbsent(pkgname, p -> new TreeSet<>()).addAll(Arrays.asList(permissions));
				break;
			case 2:
				blocked.getOrDefault(pkgname, new TreeSet<>()).removeAll(Arrays.asList(permissions));
				break;
			case 3:
				drop(blocked.keySet(), pkgname);
				break;
			case 4:
				alertDialogShown.addAll(pkgname == null ? blocked.keySet() : Set.of(pkgname));
				break;
			case 5:
				drop(alertDialogShown, pkgname);
				break;
		}
	}

	/** Drops the package from the set, or every package with null. */
	private static void drop(Set<String> packages, String pkgname)
	{
		if (pkgname == null)
			packages.clear();
		else
			packages.remove(pkgname);
	}

	@Override
	public String toString()
	{
		return "managed=" + managed + " alertDialogType=" + alertDialogType + " blocked=" + blocked + " alertDialogShown=" + alertDialogShown;
	}
}
