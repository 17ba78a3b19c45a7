package app.libraryversion;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/** Creates a library version from a fixed name and a version read from the Context. */
public final class LibraryVersionComponent implements ComponentFactory<LibraryVersion> {
  public final String libraryName;
  public final VersionProvider versionProvider;

  @Override
  public LibraryVersion create(ComponentContainer container) {
    // The version is read each time this factory runs, from the Context the container supplies.
    return new AutoValue_LibraryVersion(
            libraryName, versionProvider.getVersion(container.get(Context.class)));
  }

  public LibraryVersionComponent(String libraryName, VersionProvider versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }
}
