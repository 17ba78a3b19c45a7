package app.libraryversion;

/** The one registry that every LibraryVersionCollector shares. */
public class LibraryVersionRegistry {

    /** Created on first use by LibraryVersionRegistrar. */
    public static volatile LibraryVersionRegistry instance;
}
