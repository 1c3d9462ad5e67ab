// Stand-in for the chat library's avatar loader interface (com.stfalcon.chatkit), written from its callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
