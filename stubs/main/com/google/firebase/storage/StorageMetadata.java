// Stand-in of Cloud Storage for Firebase's StorageMetadata for running here: name and size of a stored file.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String name;
    private final long sizeBytes;

    StorageMetadata(String name, long sizeBytes) {
        this.name = name;
        this.sizeBytes = sizeBytes;
    }

    public String getName() { return name; }

    public long getSizeBytes() { return sizeBytes; }
}
