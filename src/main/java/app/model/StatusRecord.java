package app.model;

/**
 * Immutable directory entry: its name, whether it is a folder, its size in bytes and its
 * last-modified time in ms. isDirectory is boxed, so it may be null.
 */
public class StatusRecord {

    public final
    long size;

    public final
    long lastModified;

    public final
    String name;

    public final
    Boolean isDirectory;

    //------------------------------------------------------------------------------------------------------------------

    public
    StatusRecord(String name, Boolean isDirectory, String path, long size, long lastModified) {
        this.name = name;
        this.isDirectory = isDirectory;
        this.size = size;
        this.lastModified = lastModified;
    }
}
