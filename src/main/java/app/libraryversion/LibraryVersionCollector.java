/*
 * Pairs the set of registered versions with the shared registry; the constructor stores both
 * references as given, without copying or checking them.
 */
package app.libraryversion;

import java.util.Set;

/** Collects the versions of all libraries registered as LibraryVersion components. */
public class LibraryVersionCollector {

    public final Set<LibraryVersion> versions;
    public final LibraryVersionRegistry registry;

    public LibraryVersionCollector(Set<LibraryVersion> versions, LibraryVersionRegistry registry) {
        this.versions = versions;
        this.registry = registry;
    }
}
