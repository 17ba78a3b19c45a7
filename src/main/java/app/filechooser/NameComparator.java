/*
 * Shared stateless comparator that orders files by name regardless of letter case, so "b.txt"
 * sorts after "A.txt" because "a.txt" comes first.
 */
package app.filechooser;

import java.io.File;
import java.util.Comparator;

public final class NameComparator implements Comparator<File> {

    public static final NameComparator INSTANCE = new NameComparator();

    @Override
    public final int compare(File file, File file2) {
        // Sorts case-insensitively by name using the default locale.
        return file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
    }
}
