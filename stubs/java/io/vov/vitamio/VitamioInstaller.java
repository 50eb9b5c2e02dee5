// Stands in for the Vitamio library's VitamioInstaller (io.vov.vitamio), which cannot be had here:
// it only checks that the codec package is installed on the device.
package io.vov.vitamio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VitamioInstaller {

	/** The codec package the player needs. */
	private static final String VITAMIO_PACKAGE = "io.vov.vitamio";

	public static class VitamioNotCompatibleException extends Exception {
		public VitamioNotCompatibleException(String msg) {
			super(msg);
		}
	}

	public static class VitamioNotFoundException extends Exception {
		public VitamioNotFoundException(String msg) {
			super(msg);
		}
	}

	/**
	 * Returns the library path of the installed codec package.
	 */
	public static String checkVitamioInstallation(Context ctx)
			throws VitamioNotCompatibleException, VitamioNotFoundException {
		PackageInfo info;
		try {
			info = ctx.getPackageManager().getPackageInfo(VITAMIO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new VitamioNotFoundException(VITAMIO_PACKAGE + " not installed");
		}
		if (info.applicationInfo == null) {
			throw new VitamioNotCompatibleException(VITAMIO_PACKAGE + " has no application");
		}
		return info.applicationInfo.dataDir + "/lib/";
	}
}
