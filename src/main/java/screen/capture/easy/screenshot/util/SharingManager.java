/*
 * Shares saved images with other apps. Each path becomes a content URI from FileProvider under
 * AUTHORITY, is sent with a read grant in a send intent, and goes through a chooser.
 */
package screen.capture.easy.screenshot.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class SharingManager {
    /**
     * Must equal the authority of the FileProvider the app declares; otherwise getUriForFile
     * throws IllegalArgumentException, as it does for files outside the provider's configured
     * paths.
     */
    private static final String AUTHORITY = "screen.capture.easy.screenshot.fileprovider";

    public void shareImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITY, new File(path)));
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * All URIs go in one ACTION_SEND_MULTIPLE intent, so the chooser opens only once.
     */
    public void shareMultiImage(Activity activity, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(activity, AUTHORITY, new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
