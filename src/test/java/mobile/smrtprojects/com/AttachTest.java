/*
 * Drives the item view's attachment flows against the running ProjectServer: a camera photo, a
 * gallery picture and a typed comment are added, then a save is checked through the server's check
 * endpoint and its uploads directory. The test plays the other apps itself. It waits for the
 * intent the view starts, writes a JPEG where the app will read it, and hands the result back with
 * receiveResult. Thumbnails sit in the gallery recycler, and tapping one starts the full-screen
 * activity. That activity is built from the started intent so its fitted matrix and pinch zoom can
 * be measured. Every test relies on AppTest having started the server and stored its port in the
 * preferences.
 */
package mobile.smrtprojects.com;

import static mobile.smrtprojects.com.ItemListTest.openList;
import static mobile.smrtprojects.com.ItemViewTest.openItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.activities.FullScreenImageActivity;
import mobile.smrtprojects.com.activities.ItemListActivity;
import mobile.smrtprojects.com.activities.ItemViewActivity;

/**
 * NATIVE graphics mode makes Bitmap encoding, decoding and image matrices work on real pixels,
 * which the size and matrix assertions below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("unchecked")
public class AttachTest extends AppTest {

    /**
     * Fills a bitmap of the given size with one colour, writes it as a quality-90 JPEG and returns
     * the same file, so a caller can create and use it in one expression.
     */
    static File jpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Children of the attachments bar are addressed by index, as used below: 0 starts the camera,
     * 1 the gallery chooser and 2 the comment dialog.
     */
    private static void attach(ItemViewActivity view, int button) {
        ((ViewGroup) view.findViewById(R.id.attachments_bar)).getChildAt(button).performClick();
    }

    /** Plays the camera app: writes a photo where the app asked, and hands the result back. */
    private void takePhoto(ItemViewActivity view) throws Exception {
        attach(view, 0);
        // The capture intent must carry an output Uri, or the assertion fails before any photo is
        // written.
        Intent camera = nextIntentWithAction(view, MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The photo goes to image.tmp in the external pictures directory, at 1600 x 1200, before
        // the result is delivered.
        jpeg(new File(view.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.tmp"), 1600, 1200);
        // Passing null data mirrors a camera that wrote to the output location it was given.
        shadowOf(view).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Plays the gallery: hands back a picture the test made. */
    private void pickFromGallery(ItemViewActivity view) throws Exception {
        attach(view, 1);
        // The gallery goes through a chooser, so the test waits for ACTION_CHOOSER and answers
        // that same intent with a file Uri in the result data.
        Intent chooser = nextIntentWithAction(view, Intent.ACTION_CHOOSER);
        File picture = jpeg(new File(view.getCacheDir(), "gallery.jpg"), 800, 1000);
        shadowOf(view).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Two fingers move apart over the view. */
    private static void pinchOpen(View view) {
        // All events share one down time and advance 20 ms per step, over eleven steps (0 to 10).
        long start = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Both fingers move 10 px per step along the diagonal. They start at (150,150) and
            // (170,170), about 28 px apart, and end at (50,50) and (270,270), about 311 px apart.
            at[0].x = at[0].y = 150 - 10 * step;
            at[1].x = at[1].y = 170 + 10 * step;
            // Step 0 is ACTION_POINTER_DOWN with pointer index 1 packed into the action bits,
            // which marks the second finger joining. Every later step is a two-pointer MOVE.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A one-pointer ACTION_DOWN has to come before the pointer-down so the view sees a
                // gesture begin before the second finger arrives.
                view.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.onTouchEvent(MotionEvent.obtain(start, start + 20 * step, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static RecyclerView thumbnails(Activity view) {
        return (RecyclerView) view.findViewById(R.id.gallery_recycler);
    }

    @Test
    public void attachesAPhotoAPictureAndACommentThenUploadsThem() throws Exception {
        ItemViewActivity view = openItems(openList(startSignedIn()), 2);
        pressAction(view, R.id.action_attach);
        takePhoto(view);
        pickFromGallery(view);
        // Two thumbnails, one from each source, must exist before the comment is added.
        assertEquals(2, thumbnails(view).getAdapter().getItemCount());
        attach(view, 2);
        dialog().getInputEditText().setText("Looks fine");
        press(DialogAction.POSITIVE);
        assertEquals("Looks fine", ((TextView) view.findViewById(R.id.comment_text)).getText().toString());

        ItemViewTest.saveAndWait(view);
        // Only the two images become upload files. The comment reaches the server as text and is
        // read back from the item's comments list.
        assertEquals(2, server.uploads().list().length);
        Map<String, Object> item = serverItem("TAG-003");
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) item.get("attachments");
        assertEquals(2, attachments.size());
        // An attachment's filePath is relative to the server's uploads directory.
        assertTrue(new File(server.uploads(), (String) attachments.get(0).get("filePath")).isFile());
        assertEquals("Looks fine", ((List<Map<String, Object>>) item.get("comments")).get(0).get("text"));
    }

    @Test
    public void aThumbnailOpensFittedFullScreenAndARemovedOneIsNotUploaded() throws Exception {
        ItemViewActivity view = openItems(openList(startSignedIn()), 2);
        takePhoto(view);
        pickFromGallery(view);
        // Waiting until position 1 has a view holder means both thumbnails are laid out before
        // they are tapped by position.
        waitUntil("the thumbnails", () -> thumbnails(view).findViewHolderForAdapterPosition(1) != null);
        thumbnails(view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent fullScreen = nextIntent(view, FullScreenImageActivity.class.getName());
        // the host's MediaStore hands over every picture as 100 x 100, which is scaled up to 1080
        Bitmap processed = BitmapFactory.decodeFile(fullScreen.getStringExtra("files"));
        assertEquals(1080, processed.getWidth());
        assertEquals(1080, processed.getHeight());
        FullScreenImageActivity image = Robolectric.buildActivity(FullScreenImageActivity.class, fullScreen).setup().get();
        ImageView zoomable = (ImageView) image.findViewById(R.id.image);
        // The drawable's corners are mapped through the image matrix. The top-left must lie at or
        // inside the view and touch at least one edge. Left plus right must equal the view width,
        // and top plus bottom the height, which holds only when the image is centred. For example,
        // a 1080 square fitted into a 480 x 800 view maps to 0,160 and 480,640, and 160 + 640 =
        // 800.
        float[] corners = {0, 0, zoomable.getDrawable().getIntrinsicWidth(), zoomable.getDrawable().getIntrinsicHeight()};
        zoomable.getImageMatrix().mapPoints(corners);
        assertTrue(corners[0] > -1 && corners[1] > -1);
        assertTrue(corners[0] < 1 || corners[1] < 1);
        assertEquals(zoomable.getWidth(), corners[0] + corners[2], 1);
        assertEquals(zoomable.getHeight(), corners[1] + corners[3], 1);
        float[] matrix = new float[9];
        zoomable.getImageMatrix().getValues(matrix);
        // The fitted X scale is kept as the baseline. A scale over 1.5 times it after the pinch
        // means the gesture was taken as a zoom.
        float fitted = matrix[Matrix.MSCALE_X];
        pinchOpen(zoomable);
        zoomable.getImageMatrix().getValues(matrix);
        assertTrue(matrix[Matrix.MSCALE_X] > 1.5f * fitted);

        // Removing the second thumbnail before saving leaves one upload file and one attachment on
        // the server.
        thumbnails(view).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove).performClick();
        assertEquals(1, thumbnails(view).getAdapter().getItemCount());
        ItemViewTest.saveAndWait(view);
        assertEquals(1, server.uploads().list().length);
        assertEquals(1, ((List<?>) serverItem("TAG-003").get("attachments")).size());
    }

    @Test
    public void aPhotoKeptByAFailedSaveIsUploadedByTheNextSave() throws Exception {
        ItemListActivity list = openList(startSignedIn());
        ItemViewActivity view = openItems(list, 2);
        takePhoto(view);
        // The port is kept because the app's stored preference still names it; the server is
        // restarted on that same HTTP port after the failed save.
        int port = server.httpPort();
        server.stop();
        pressAction(view, R.id.action_save);
        waitForError();
        server.start(port, 0);
        // Backing out and confirming leaves the unsaved screen, while the photo taken earlier for
        // TAG-003 stays kept.
        view.onBackPressed();
        press(DialogAction.POSITIVE);

        // A different item (position 1) is saved with only a comment, yet TAG-003 ends up with one
        // attachment whose file exists. This shows the kept photo went out with the next save.
        ItemViewActivity other = openItems(list, 1);
        attach(other, 2);
        dialog().getInputEditText().setText("Later");
        press(DialogAction.POSITIVE);
        ItemViewTest.saveAndWait(other);
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) serverItem("TAG-003").get("attachments");
        assertEquals(1, attachments.size());
        assertTrue(new File(server.uploads(), (String) attachments.get(0).get("filePath")).isFile());
    }

    @Test
    public void attachmentsPageDownloadsTheItemsImagesWithTheUsersCredentials() {
        // The app is switched to the server's HTTPS port before signing in.
        connect(true);
        ItemViewActivity view = openItems(openList(startSignedIn()), 0);
        ViewGroup attachments = (ViewGroup) view.findViewById(R.id.attachments_list);
        // The attachments list for the item at position 0 starts with a text line beginning with
        // the user name, followed by an image fetched from the server. That image is 64 px wide
        // once it has loaded.
        assertTrue(((TextView) attachments.getChildAt(0)).getText().toString().startsWith("inspector"));
        ImageView image = (ImageView) attachments.getChildAt(1);
        waitUntil("the downloaded image", () -> image.getDrawable() != null);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
    }
}
