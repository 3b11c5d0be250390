/*
 * Shows, full size, the image decoded from the file path passed in the FILES extra.
 */
package mobile.smrtprojects.com.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.TouchImageView;
import mobile.smrtprojects.com.util.Constants;

public class FullScreenImageActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        String filePath = getIntent().getStringExtra(Constants.FILES);

        TouchImageView img = (TouchImageView) findViewById(R.id.image);
        // The view is set to fill its RelativeLayout parent whatever the layout file declares.
        img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // BitmapFactory.decodeFile returns null if the path is missing or the file can't be
        // decoded.
        Bitmap bit = BitmapFactory.decodeFile(filePath);

        img.setImageBitmap(bit);
    }
}
