/*
 * Builds the collector from every LibraryVersion registered in the container plus a single
 * process-wide registry, which is created on first use.
 */
package app.libraryversion;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

/** Creates the collector of all library versions, using the shared registry. */
public final class LibraryVersionRegistrar implements ComponentFactory<LibraryVersionCollector> {
    public static final LibraryVersionRegistrar INSTANCE = new LibraryVersionRegistrar();

    @Override
    public LibraryVersionCollector create(ComponentContainer container) {
        Set<LibraryVersion> set = container.setOf(LibraryVersion.class);
        // Lazily creates the shared registry.
        LibraryVersionRegistry registry = LibraryVersionRegistry.instance;
        if (registry == null) {
            // The second read inside the lock keeps two racing callers from each creating a
            // registry; once it is set, later calls skip the lock.
            synchronized (LibraryVersionRegistry.class) {
                registry = LibraryVersionRegistry.instance;
                if (registry == null) {
                    registry = new LibraryVersionRegistry();
                    LibraryVersionRegistry.instance = registry;
                }
            }
        }
        return new LibraryVersionCollector(set, registry);
    }
}
