/*
 * Static shared state for permission requests: a callback registry keyed by int, a shared Random,
 * and the interface for granted, denied and rationale results.
 */
package app.permission;

import android.util.SparseArray;

import java.util.Random;

public final class PermissionRequests {
    public static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    public static final Random random = new Random();

    public interface PermissionCallback {
        void onPermissionsGranted(String[] permissions);
        void onPermissionsDenied(String[] permissions);
        void onPermissionsRationale(String[] permissions);
    }
}
