/*
 * Host set-up: AppGlobals.getPackageManager() hands the device framework's three calls, the
 * only ones that the app makes through it, to the DevicePackageManager stand-in.
 */
package host;

import android.app.AppGlobals;
import android.content.pm.IPackageManager;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppGlobals.class)
public class ShadowAppGlobals
{
	@Implementation
	protected static IPackageManager getPackageManager()
	{
		return (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] {IPackageManager.class},
			(proxy, method, args) -> DevicePackageManager.class.getMethod(method.getName(), method.getParameterTypes()).invoke(DevicePackageManager.device, args));
	}
}
