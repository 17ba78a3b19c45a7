/*
 * Accepts any file or directory that is not hidden; hidden entries pass only when showHidden was
 * set true.
 */
package app.filechooser;

import java.io.File;
import java.io.FileFilter;

public final class HiddenFileFilter implements FileFilter {

    public final boolean showHidden;

    public HiddenFileFilter(boolean showHiddenFlag) {
        showHidden = showHiddenFlag;
    }

    @Override
    public final boolean accept(File file) {
        return !file.isHidden() || showHidden;
    }
}
