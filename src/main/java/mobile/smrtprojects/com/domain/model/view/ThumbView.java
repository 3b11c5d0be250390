package mobile.smrtprojects.com.domain.model.view;

import android.graphics.Bitmap;

/**
 * An attached picture: its file and the thumbnail shown for it.
 */
public class ThumbView {

    private String filePath;
    private Bitmap thumbnail;

    public ThumbView(String filePath, Bitmap thumbnail) {
        this.filePath = filePath;
        this.thumbnail = thumbnail;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
