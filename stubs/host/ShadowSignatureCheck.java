/*
 * Host set-up: the device compares the signatures of the packages behind two uids, where
 * Robolectric's checkSignatures(int, int) always answers a match.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSignatureCheck extends ShadowApplicationPackageManager
{
	@Override
	@Implementation
	protected int checkSignatures(int uid1, int uid2)
	{
		String[] first = getPackagesForUid(uid1);
		String[] second = getPackagesForUid(uid2);
		if (first == null || second == null)
			return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
		return checkSignatures(first[0], second[0]);
	}
}
