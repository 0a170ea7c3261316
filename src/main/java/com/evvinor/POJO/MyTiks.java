package com.evvinor.POJO;

/**
 * The class is used for containers required for showing tik.
 */

public class MyTiks
{

    /**
     * Package-visible field, so classes in this package can change it without calling the setter.
     */
    boolean isTiked;

    public MyTiks(boolean isTiked) {
        this.isTiked = isTiked;
    }


    public boolean isTiked() {
        return isTiked;
    }

    public void setTiked(boolean tiked) {
        isTiked = tiked;
    }
}
