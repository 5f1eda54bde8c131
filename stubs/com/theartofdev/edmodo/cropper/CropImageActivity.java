// Stand-in for the Android Image Cropper library's crop screen, which is not served here: drag a rectangle, press Crop.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content: a vertical LinearLayout holding the CropView (child 0) and the "Crop" button (child 1).
 */
public class CropImageActivity extends Activity {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap;
        // Decodes the picture at full size, without the downsampling and EXIF rotation the real
        // library applies.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        if (bitmap == null) {
            finishWithError(new IOException("Cannot decode " + getIntent().getData()));
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(this, bitmap);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button btnCrop = new Button(this);
        btnCrop.setText("Crop");
        btnCrop.setOnClickListener(v -> saveCrop());
        layout.addView(btnCrop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void saveCrop() {
        try {
            File file = File.createTempFile("crop_", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Saves lossless PNG, whereas the real library defaults to JPEG at quality 90.
                cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }

    /**
     * Shows the picture fitted and centred; touch down sets one corner of the crop rectangle,
     * move and up set the other.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final Paint paint = new Paint();
        private boolean hasRect = false;
        private float startX, startY, endX, endY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setColor(Color.RED);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    hasRect = true;
                    // fall through: the rectangle starts with no area
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    endX = event.getX();
                    endY = event.getY();
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shownBounds(), null);
            if (hasRect) {
                canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                        Math.max(startX, endX), Math.max(startY, endY), paint);
            }
        }

        /** Where the picture is drawn: scaled to fit the view, centred. */
        private RectF shownBounds() {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            return new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        }

        /** The part of the picture under the rectangle; the whole picture when no rectangle has area. */
        Bitmap getCroppedBitmap() {
            RectF shown = shownBounds();
            if (hasRect && shown.width() > 0) {
                float scale = shown.width() / bitmap.getWidth();
                int left = toBitmap(Math.min(startX, endX) - shown.left, scale, bitmap.getWidth());
                int top = toBitmap(Math.min(startY, endY) - shown.top, scale, bitmap.getHeight());
                int right = toBitmap(Math.max(startX, endX) - shown.left, scale, bitmap.getWidth());
                int bottom = toBitmap(Math.max(startY, endY) - shown.top, scale, bitmap.getHeight());
                if (right > left && bottom > top) {
                    return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
                }
            }
            // With no dragged area the whole picture is returned, while the real screen opens with
            // a crop window already placed.
            return bitmap;
        }

        private static int toBitmap(float viewOffset, float scale, int max) {
            return Math.max(0, Math.min(max, Math.round(viewOffset / scale)));
        }
    }
}
