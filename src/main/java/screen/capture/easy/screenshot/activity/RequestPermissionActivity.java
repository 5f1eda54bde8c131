/*
 * Short-lived activity that asks the ScreenshotManager singleton to request screen capture
 * permission with REQUEST_ID, then hands the returned result code and data back to that singleton
 * and finishes itself.
 */
package screen.capture.easy.screenshot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.util.ScreenshotManager;

public class RequestPermissionActivity extends Activity {
    public int REQUEST_ID = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        ScreenshotManager.getInstance().requestScreenshotPermission(this, REQUEST_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode == REQUEST_ID){
            ScreenshotManager.getInstance().onActivityResult(resultCode, data);
            finish();
        }
    }
}
