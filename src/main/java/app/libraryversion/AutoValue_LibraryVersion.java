/*
 * Immutable value holding a library name and a version, both required to be non-null; equality and
 * the hash depend only on these two strings.
 */
package app.libraryversion;

import java.util.Objects;

import javax.annotation.Nonnull;

/** Value type that holds information about a library's version. */
public final class AutoValue_LibraryVersion extends LibraryVersion {
    public final String libraryName;
    public final String version;

    public AutoValue_LibraryVersion(String libraryName, String version) {
        // Throws NullPointerException with the given message if either argument is null.
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    /** Name of library. */
    @Override
    @Nonnull
    public String getLibraryName() {
        return libraryName;
    }

    /** Version name of library. */
    @Override
    @Nonnull
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any LibraryVersion and compares through its getters, so equal values of
        // different subclasses match.
        if (o instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) o;
            return libraryName.equals(other.getLibraryName()) && version.equals(other.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The name hash is XORed with a constant and multiplied by 1000003, then XORed with the
        // version hash; multiplication binds tighter than XOR.
        return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("LibraryVersion{libraryName=")
                .append(libraryName)
                .append(", version=")
                .append(version)
                .append("}")
                .toString();
    }
}
