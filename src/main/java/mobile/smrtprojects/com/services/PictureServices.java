/*
 * Declares one operation that turns an image Uri into a File and may fail with IOException.
 */
package mobile.smrtprojects.com.services;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public interface PictureServices {

    File processImage(Uri uri) throws IOException;

}
