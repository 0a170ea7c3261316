// Stand-in for Firebase Storage: files kept in a local folder and handed out as file:// URLs.
package com.google.firebase.storage;

import java.io.File;
import java.net.URI;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReferenceFromUrl(String url) {
        File file = new File(URI.create(url)).getAbsoluteFile();
        String root = folder().getPath() + File.separator;
        if (!file.getPath().startsWith(root)) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return new StorageReference(file.getPath().substring(root.length()).replace(File.separatorChar, '/'));
    }

    /** The folder holding the stored files: system property edutech.storage.dir, or edutech-storage in the temp folder. */
    static File folder() {
        String folder = System.getProperty("edutech.storage.dir");
        if (folder == null || folder.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "edutech-storage").getAbsoluteFile();
        }
        return new File(folder).getAbsoluteFile();
    }
}
