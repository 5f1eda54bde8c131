package screen.capture.easy.screenshot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {
    private static ImageSaver instance;

    public static ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * Writes location/fileName.png ("PNG") or .jpg (any other type), creating the folder, and
     * tells the media scanner. Throws when there is no bitmap or the file can't be written.
     */
    public File saveScreenshotToPicturesFolder(Context context, Bitmap bitmap, String fileName,
                                               String location, String type) throws Exception {
        if (bitmap == null) throw new Exception("No image to save");
        File folder = new File(location);
        if (!folder.isDirectory() && !folder.mkdirs()) throw new Exception("Cannot create " + location);
        boolean png = "PNG".equals(type);
        File file = new File(folder, fileName + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new Exception("Cannot write " + file);
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }
}
