package app.libraryversion;

import c.b.b.j.z;

import java.util.Set;

/** Creates the collector of all library versions, using the shared registry. */
public final class LibraryVersionRegistrar implements c.b.b.j.g_2 {
    /**
     * One shared instance, which holds no state.
     */
    public static final LibraryVersionRegistrar INSTANCE = new LibraryVersionRegistrar();

    @Override
    public Object a(c.b.b.j.e_2 container) {
        Set set = ((z) container).c(LibraryVersion.class);
        // Lazily creates the shared registry.
        LibraryVersionRegistry registry = LibraryVersionRegistry.instance;
        // The field is checked again under the lock, so two threads can't both create a registry.
        if (registry == null) {
            synchronized (LibraryVersionRegistry.class) {
                registry = LibraryVersionRegistry.instance;
                if (registry == null) {
                    registry = new LibraryVersionRegistry();
                    LibraryVersionRegistry.instance = registry;
                }
            }
        }
        // Each call builds a new collector, but all collectors share one registry.
        return new LibraryVersionCollector(set, registry);
    }
}
