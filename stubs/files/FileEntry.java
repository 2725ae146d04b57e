// Stand-in for Firebase Crashlytics' report file (CrashlyticsReport.FilesPayload.File, renamed files.FileEntry; Crashlytics is not served): a name and its bytes.
package files;

public final class FileEntry {

    public final String filename;
    public final byte[] contents;

    public FileEntry(String filename, byte[] contents) {
        this.filename = filename;
        this.contents = contents;
    }
}
