// Stands in for uCrop's crop screen: center-crops the source to the aspect ratio, scales it
// within the maximum size, writes the destination as JPEG and returns it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // The toolbar color extra is never read, and the crop is centered and final with no screen
        // to adjust it, unlike uCrop.
        setTitle(in.getStringExtra(UCrop.Options.EXTRA_TOOL_BAR_TITLE));
        if (in.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR))
            getWindow().setStatusBarColor(in.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0));
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap src;
            try (InputStream is = getContentResolver().openInputStream(in.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
                src = BitmapFactory.decodeStream(is);
            }
            float ratio = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
            int w = src.getWidth(), h = src.getHeight();
            if (ratio > 0) {
                if (w > h * ratio) w = Math.round(h * ratio);
                else h = Math.round(w / ratio);
            }
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            int maxW = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxH = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
                float scale = Math.min((float) maxW / w, (float) maxH / h);
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            try (OutputStream os = new FileOutputStream(output.getPath())) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            Log.e("UCropActivity", "crop failed", e);
            // A failure gives RESULT_CANCELED with no error, where uCrop returns
            // UCrop.RESULT_ERROR.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
