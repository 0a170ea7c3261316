/*
 * Holds a blocked user's image text, username and uid, set once by the constructor and read back
 * through getters; the class has no setters.
 */
package com.evvinor.JavaClasses;

/**
 * A blocked user as the blocked list shows it.
 */
public class Block {

    String images;
    String username;
    String uid;

    public Block(String images, String username, String uid) {
        this.images = images;
        this.username = username;
        this.uid = uid;
    }

    public String getImages() {
        return images;
    }

    public String getUsername() {
        return username;
    }

    public String getUid() {
        return uid;
    }
}
