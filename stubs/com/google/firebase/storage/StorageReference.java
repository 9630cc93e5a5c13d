// Stand-in for Firebase Cloud Storage's reference (not served): an object is the file java.io.tmpdir/firebase-storage/PATH.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads are written synchronously to temp files and download URLs are file: URIs, unlike Cloud
 * Storage, which uploads asynchronously and gives https URLs.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) { this.path = path; }

    public StorageReference child(String pathString) { return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString); }

    public UploadTask putBytes(byte[] bytes) {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes.length)));
    }

    /** The file: URI of the stored object; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (file.isFile()) return Tasks.forResult(Uri.fromFile(file));
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    private File file() { return new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"), path); }
}
