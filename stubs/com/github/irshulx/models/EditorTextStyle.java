// Stand-in for the rich-text editor library: the block styles the editor toolbar toggles.
package com.github.irshulx.models;

public enum EditorTextStyle {
    /**
     * Only two values here; the library's enum also has H2, H3, ITALIC and more.
     */
    H1, BOLD
}
