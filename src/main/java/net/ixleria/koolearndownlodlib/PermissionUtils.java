package net.ixleria.koolearndownlodlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime-permission checks.
 */
public class PermissionUtils {

	public interface PermissionCheckCallBack {
		/** Every permission asked for is granted. */
		void onHasPermission();

		/** Some permissions are denied; the user may still be asked again. */
		void onUserHasAlreadyTurnedDown(String... permission);

		/** Some permissions are denied and the system will not ask the user again. */
		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}

	/**
	 * Sorts the state of the given permissions after a permission request and calls one method of
	 * callBack, with the denied permissions. A denied permission for which the system no longer
	 * shows a rationale counts as "don't ask again"; that can only be told from an Activity, so
	 * with any other context denied permissions count as plainly turned down.
	 */
	public static void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
		// The state is read anew for each permission, so a permission granted earlier counts as
		// granted.
		List<String> deniedList = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				deniedList.add(permission);
			}
		}
		// An empty permissions array also ends up here.
		if (deniedList.isEmpty()) {
			callBack.onHasPermission();
			return;
		}
		// Both denied callbacks get every denied permission, not only the ones that decided the
		// case.
		String[] denied = deniedList.toArray(new String[deniedList.size()]);
		boolean dontAsk = false;
		// A single denied permission without a rationale is enough to report all denied ones as
		// "don't ask again".
		if (context instanceof Activity) {
			for (String permission : denied) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
					dontAsk = true;
					break;
				}
			}
		}
		if (dontAsk) {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
		} else {
			callBack.onUserHasAlreadyTurnedDown(denied);
		}
	}
}
