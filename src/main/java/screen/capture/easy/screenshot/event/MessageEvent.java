/*
 * Carries an integer message code, such as TAKE_SCREENSHOT, plus an optional bitmap that stays
 * null when the one-argument constructor is used.
 */
package screen.capture.easy.screenshot.event;

import android.graphics.Bitmap;

public class MessageEvent {
    public static final int TAKE_SCREENSHOT = 1;

    public final int message;
    public Bitmap image = null;

    public MessageEvent(int message) {
        this.message = message;
    }

    public MessageEvent(int message, Bitmap imageToEdit) {
        this.message = message;
        this.image = imageToEdit;
    }
}
