/*
 * Decides which files a picker lists. Hidden entries are dropped unless showHidden is set, and
 * non-directories are dropped when directoriesOnly is set. Directories then always pass, and a
 * file passes if its extension matches a listed one.
 */
package app.file.filter;

import java.io.File;
import java.io.FileFilter;

public class ExtensionFileFilter implements FileFilter {

    public boolean showHidden;
    public boolean directoriesOnly;
    public String[] extensions;

    public ExtensionFileFilter(boolean foldersOnly, boolean showHidden, String... extensions) {
        this.showHidden = showHidden;
        this.directoriesOnly = foldersOnly;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (!this.showHidden && file.isHidden()) return false;
        if (this.directoriesOnly && !file.isDirectory()) return false;
        if (this.extensions == null) return true;
        if (file.isDirectory()) return true;
        String fileName = file.getName(), ext = "";
        int mid = fileName.lastIndexOf(".");
        if (mid >= 0) ext = fileName.substring(mid);
        // For "Notes.TXT" ext becomes "TXT", which matches "txt" because case is ignored. A name
        // without a dot keeps an empty ext.
        if (ext.length() != 0) ext = ext.substring(1);
        for (String s: this.extensions) if (ext.equalsIgnoreCase(s)) return true;
        return false;
    }
}
