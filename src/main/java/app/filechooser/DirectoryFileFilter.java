/*
 * Accepts only directories, and of those rejects hidden ones unless showHidden was true at
 * construction.
 */
package app.filechooser;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFileFilter implements FileFilter {

    public final boolean showHidden;

    public DirectoryFileFilter(boolean showHiddenFlag) {
        showHidden = showHiddenFlag;
    }

    @Override
    public final boolean accept(File file) {
        return file.isDirectory() && (!file.isHidden() || showHidden);
    }
}
