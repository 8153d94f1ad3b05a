// Stand-in of Cloud Storage for Firebase's StorageReference for running here: a path under the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Each reference is a file under the storage folder. putFile copies at once from uri.getPath(), so
 * only file Uris work. A missing object fails with a plain FirebaseException in this stub, not
 * Firebase's StorageException with an error code.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String p = (path.isEmpty() ? "" : path + "/") + childPath.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, p.replaceAll("/+", "/"));
    }

    public String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(storage.root, path);
    }

    /** Copies the local file (a file:// Uri) into the storage folder. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this);
        try (InputStream in = new FileInputStream(uri.getPath())) {
            File target = file();
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.finish(target.length(), null);
        } catch (Exception e) {
            task.finish(0, e);
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        return file().isFile() ? Tasks.forResult(Uri.fromFile(file())) : notFound();
    }

    public Task<StorageMetadata> getMetadata() {
        File f = file();
        return f.isFile() ? Tasks.forResult(new StorageMetadata(f.getName(), f.length())) : notFound();
    }

    public Task<Void> delete() {
        return file().isFile() && file().delete() ? Tasks.forResult(null) : notFound();
    }

    private <T> Task<T> notFound() {
        return Tasks.forException(new FirebaseException("Object does not exist at location: " + getPath()));
    }
}
