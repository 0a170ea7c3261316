// Stand-in for the rich-text editor library: an editor's content as a list of typed blocks.
package com.github.irshulx.models;

import java.util.ArrayList;
import java.util.List;

public class EditorContent {
    public List<Node> nodes = new ArrayList<>();

    public static class Node {
        public String type;
        public List<String> content = new ArrayList<>();
        public List<EditorTextStyle> contentStyles = new ArrayList<>();

        public Node(String type) {
            this.type = type;
        }
    }
}
