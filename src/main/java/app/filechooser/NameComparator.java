package app.filechooser;

import java.io.File;
import java.util.Comparator;

public final class NameComparator implements Comparator {

    public static final NameComparator INSTANCE = new NameComparator();

    @Override
    public final int compare(Object object1, Object object2) {
        File file = (File) object1;
        File file2 = (File) object2;
        int sortOrder = FileChooserDialog.SORT_ORDER;
        // Sorts case-insensitively by name using the default locale. A non-File argument throws
        // ClassCastException.
        return file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
    }
}
