/*
 * Loads an image from a Uri, turns it upright using its stored orientation, and scales it so its
 * shorter side is 1080 pixels. It then compresses the image as JPEG at quality 70 and writes it to
 * a new randomly named file in the app's external pictures folder. processImage drives the flow,
 * getBitmap and getOrientation fix rotation before the size is measured, and prepareFile picks the
 * target file.
 */
package mobile.smrtprojects.com.services.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import mobile.smrtprojects.com.services.PictureServices;
import mobile.smrtprojects.com.util.Constants;

public class PictureServicesImpl implements PictureServices {

	private final static int HD = 1080;
	private final static String PACKAGE = "mobile.smrtprojects.com";
	private final static String FILE_SCHEMA = "file";

	private final Context context;

	public PictureServicesImpl(Context context) {
		this.context = context;
	}

	@Override
	public File processImage(Uri uri) throws IOException {
		ContentResolver contentResolver = context.getContentResolver();
		Bitmap photo = getBitmap(contentResolver, uri);
		int width;
		int height;
		// Sizes are taken after rotation. A landscape 4000x3000 image gives 4000*1080/3000 = 1440
		// by 1080, while portrait or square sets the width to 1080. Integer division drops
		// fractions, and smaller images are scaled up.
		if (photo.getWidth() > photo.getHeight()) {
			width = photo.getWidth() * HD / photo.getHeight();
			height = HD;
		} else {
			height = photo.getHeight() * HD / photo.getWidth();
			width = HD;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(photo, width, height, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole JPEG is built in memory and then written in one call, and the stream is closed
		// even if the write fails.
		scaled.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

		File file = prepareFile(context);
		FileOutputStream fo = new FileOutputStream(file);
		try {
			fo.write(bytes.toByteArray());
			fo.flush();
		} finally {
			fo.close();
		}
		return file;
	}

	private Bitmap getBitmap(ContentResolver contentResolver, Uri uri) throws IOException {
		int rotationInDegrees = getOrientation(contentResolver, uri);
		Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
		if (rotationInDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.preRotate(rotationInDegrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
			return 90;
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
			return 180;
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
		return 0;
	}

	private File prepareFile(Context context) throws IOException {
		// The UUID name gives a fresh path on each call, and the file itself is only created when
		// processImage opens its output stream.
		File photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString() + Constants.PHOTO_EXTENSION);
		Uri photoUri = FileProvider.getUriForFile(context, PACKAGE, photoFile);
		context.grantUriPermission(PACKAGE, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return photoFile;
	}

	private static int getOrientation(ContentResolver contentResolver, Uri uri) throws IOException {
		// File Uris read the EXIF tag, which exifToDegrees maps to 90, 180, 270 or 0. Other Uris
		// ask the content resolver for the MediaStore orientation column, falling back to 0 when
		// there is no cursor or no row.
		if (uri.getScheme().equals(FILE_SCHEMA)) {
			return exifToDegrees(new ExifInterface(uri.getPath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} else {
			Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
					null, null, null);
			int orientation = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					orientation = cursor.getInt(0);
				}
				cursor.close();
			}
			return orientation;
		}
	}
}
