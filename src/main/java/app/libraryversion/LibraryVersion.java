/*
 * Subclasses supply both values; the type itself holds no state.
 */
package app.libraryversion;

/** A library's name and version, as a component of the app's component runtime. */
public abstract class LibraryVersion {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
