// Stand-in for the rich-text editor library: the uploaded URLs of images the user removed from the editor.
package com.github.irshulx.Components;

import java.util.ArrayList;

public class ImageExtensions {
    public static ArrayList<String> imageArrayList = new ArrayList<>();
}
