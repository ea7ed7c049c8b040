package net.ixleria.mobilelibrary.easyPermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;

/**
 * Runtime permission requests for a support Fragment that implements PermissionCallback:
 * <pre>
 * EasyPermission.with(this).addRequestCode(1).permissions(...).rationale(text).request();
 * </pre>
 * If every permission is already granted the fragment hears onEasyPermissionGranted at once.
 * Otherwise the system asks the user, after a dialog with the rationale when the user has turned
 * the request down before; the fragment passes the answer on through onRequestPermissionsResult
 * and hears onEasyPermissionGranted (all granted) or onEasyPermissionDenied (the denied ones).
 */
public class EasyPermission {

	private final Fragment mHost;
	private int mRequestCode;
	/**
	 * Empty by default, so request() without permissions() reports granted at once with an empty
	 * array.
	 */
	private String[] mPermissions = new String[0];
	private String mRationale;

	private EasyPermission(Fragment host) {
		mHost = host;
	}

	public static EasyPermission with(Fragment host) {
		return new EasyPermission(host);
	}

	public EasyPermission addRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public EasyPermission permissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public EasyPermission rationale(String rationale) {
		mRationale = rationale;
		return this;
	}

	public void request() {
		// Copied into finals because the dialog listeners below capture them.
		final Fragment host = mHost;
		final int requestCode = mRequestCode;
		final String[] permissions = mPermissions;
		Context context = host.getActivity();
		// A fragment not attached to an activity gets no callback at all.
		if (context == null) {
			return;
		}
		boolean allGranted = true;
		boolean showRationale = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				// One missing permission that wants a rationale is enough to show the dialog for
				// the whole request.
				showRationale |= host.shouldShowRequestPermissionRationale(permission);
			}
		}
		if (allGranted) {
			callback(host).onEasyPermissionGranted(requestCode, permissions);
			return;
		}
		if (showRationale && mRationale != null) {
			// Not cancelable, so the user must press a button: OK opens the system request, Cancel
			// reports denied.
			new AlertDialog.Builder(context)
					.setMessage(mRationale)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							host.requestPermissions(permissions, requestCode);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel reports every requested permission as denied, including any
							// already granted.
							callback(host).onEasyPermissionDenied(requestCode, permissions);
						}
					})
					.show();
		} else {
			host.requestPermissions(permissions, requestCode);
		}
	}

	/**
	 * Hands the system's answer to the host's PermissionCallback.
	 */
	public static void onRequestPermissionsResult(Fragment host, int requestCode,
			String[] permissions, int[] grantResults) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// When grantResults is shorter than permissions, the entries without a result count as
			// denied.
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		// an empty answer means the request was interrupted: nothing was granted
		if (denied.isEmpty() && !granted.isEmpty()) {
			callback(host).onEasyPermissionGranted(requestCode, granted.toArray(new String[0]));
		} else {
			callback(host).onEasyPermissionDenied(requestCode, denied.toArray(new String[0]));
		}
	}

	/**
	 * For permissions the user has denied with "don't ask again" the system shows no dialog any
	 * more; then this shows the message with a button to the app's settings page.
	 *
	 * @return whether such a permission was found (and the dialog shown)
	 */
	public static boolean checkDeniedPermissionsNeverAskAgain(Fragment host, String message,
			String... deniedPermissions) {
		final Context context = host.getActivity();
		if (context == null) {
			return false;
		}
		boolean neverAskAgain = false;
		for (String permission : deniedPermissions) {
			// Meant for permissions just denied: shouldShowRequestPermissionRationale is false
			// both after "don't ask again" and before the first request.
			if (!host.shouldShowRequestPermissionRationale(permission)) {
				neverAskAgain = true;
				break;
			}
		}
		if (!neverAskAgain) {
			return false;
		}
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.easy_permission_settings, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this app's details page in the system settings, where the user can
						// grant the permission by hand.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", context.getPackageName(), null));
						context.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		return true;
	}

	/**
	 * The host must implement PermissionCallback; otherwise every callback throws
	 * ClassCastException.
	 */
	private static PermissionCallback callback(Fragment host) {
		return (PermissionCallback) host;
	}

	public interface PermissionCallback {

		void onEasyPermissionGranted(int requestCode, String... perms);

		void onEasyPermissionDenied(int requestCode, String... perms);
	}
}
