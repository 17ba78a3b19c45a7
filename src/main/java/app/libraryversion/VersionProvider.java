/*
 * Derives a version from the Context, for example its package name.
 */
package app.libraryversion;

import android.content.Context;

/** Reads a library's version from the application Context. */
public interface VersionProvider {

    String getVersion(Context context);
}
