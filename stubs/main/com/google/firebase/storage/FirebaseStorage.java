// Stand-in of Cloud Storage for Firebase (FirebaseStorage) for running here: objects are files under one local folder,
// the system property stub.storage.dir (default: a new temp folder); download URLs are file:// URIs of those files.
package com.google.firebase.storage;

import android.net.Uri;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                String dir = System.getProperty("stub.storage.dir");
                File root = dir != null ? new File(dir) : Files.createTempDirectory("stub-storage").toFile();
                root.mkdirs();
                instance = new FirebaseStorage(root.getCanonicalFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /** The folder that holds the stored objects (for the start runner and tests; not a Firebase member). */
    public File getStorageDir() {
        return root;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes a download URL that this storage gave (a file:// URI inside its folder). */
    public StorageReference getReferenceFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        String rootPath = root.getPath() + "/";
        if (!url.startsWith("file:") || path == null || !path.startsWith(rootPath)) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
        }
        return new StorageReference(this, path.substring(rootPath.length()));
    }
}
