package screen.capture.easy.screenshot.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    private static ToastManager instance;
    private Toast toast;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void showToast(Context context, String message, int duration) {
        // Only one toast at a time: the previous one is cancelled before the new one shows.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.show();
    }
}
