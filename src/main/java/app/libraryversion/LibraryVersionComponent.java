package app.libraryversion;

import android.content.Context;

import c.b.b.j.z;

/** Creates a library version from a fixed name and a version read from the Context. */
public final class LibraryVersionComponent implements c.b.b.j.g_2 {
  public final String libraryName;
  public final VersionProvider versionProvider;

  @Override
  public Object a(c.b.b.j.e_2 container) {
    // The version is read each time this factory runs, from the Context the container supplies.
    return new AutoValue_LibraryVersion(
            libraryName, versionProvider.getVersion((Context) ((z) container).a(Context.class)));
  }

  public LibraryVersionComponent(String libraryName, VersionProvider versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }
}
