// Stand-in for the rich-text editor library: callbacks for typed text and for images to upload.
package com.github.irshulx;

import android.graphics.Bitmap;
import android.text.Editable;
import android.widget.EditText;

public interface EditorListener {
    void onTextChanged(EditText editText, Editable text);

    void onUpload(Bitmap image, String uuid);
}
