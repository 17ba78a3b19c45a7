/*
 * Keeps the parent folder's path for navigation while always reporting the name "..", counting as
 * a directory and never as hidden, whatever is on disk, so the row always reads as a folder one
 * level up.
 */
package app.file.ui;

import java.io.File;

/**
 * The entry at the top of a directory list that leads to the parent folder; it shows as "..".
 */
public class ParentDirectoryFile extends File {

    public ParentDirectoryFile(String parentPath) {
        super(parentPath);
    }

    @Override
    public String getName() {
        return "..";
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }
}
