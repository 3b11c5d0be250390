package mobile.smrtprojects.com.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.TouchImageView;

/**
 * Shows the image file named by the "files" extra in a zoomable TouchImageView.
 */
public class FullScreenImageActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        String filePath = getIntent().getStringExtra("files");

        TouchImageView img = (TouchImageView) findViewById(R.id.image);
        // -1 is MATCH_PARENT, so the view fills the parent in both directions.
        img.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        Bitmap bit = BitmapFactory.decodeFile(filePath);

        img.setImageBitmap(bit);
    }
}
