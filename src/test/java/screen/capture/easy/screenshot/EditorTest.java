/*
 * Drives the image editor activity under Robolectric with native graphics, so drawn and saved
 * pixels are real. Each test calls open, which writes a half-white, half-blue PNG to a temporary
 * folder and launches the editor on its path. The test then works the editor through button taps,
 * the dialogs that tap returns, touch strokes from drag and toolbar items from menu. It checks the
 * saved file, the rendered brush stroke and the picture that comes back from the crop screen.
 */
package screen.capture.easy.screenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;

import screen.capture.easy.screenshot.activity.ActivityEditImage;
import screen.capture.easy.screenshot.activity.ActivityMain;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityEditImage activity;
    private ViewGroup parent;

    // Opens the editor on a w x h picture, left half white, right half blue.
    private void open(int w, int h) throws Exception {
        // Registers Picasso's provider under the app's authority, as the manifest would, so
        // Picasso has a context when the editor loads the picture.
        Robolectric.setupContentProvider(PicassoProvider.class, "screen.capture.easy.screenshot.com.squareup.picasso");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        // Only the clipped right half takes the blue fill: for open(100, 300), columns 50 to 99
        // turn blue and columns 0 to 49 stay white.
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(Color.BLUE);
        File file = tmp.newFile("in.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent carries the file path under imagePath, the extra the editor reads; setup runs
        // create, start and resume.
        activity = Robolectric.buildActivity(ActivityEditImage.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        idle();
        parent = activity.findViewById(R.id.parentEditView);
    }

    // Lets Picasso load the picture and the views lay out.
    private static void idle() throws Exception {
        // Each of the ten rounds sleeps briefly in real time so work on other threads can finish,
        // then gives the main looper 100 ms to run what was posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Clicks the button, runs the posted work and returns the latest dialog Robolectric saw shown,
     * which is an earlier dialog if this click shows none.
     */
    private Dialog tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * One down, one move and one up, all at time 0, so the view sees a single straight segment
     * from the first point to the second.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private MenuItem menu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbarEdit)).getMenu().findItem(id);
    }

    @Test
    public void addTextDrawAndSave() throws Exception {
        open(100, 300);
        File folder = tmp.newFolder("saved");
        // A file where the folder should be: the save fails, says so and keeps the editor open.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.savelocation_key), tmp.newFile("x").getPath()).commit();
        // Item 4 saves, but the save location stored just above is a plain file, so the save has
        // no folder to write into.
        activity.onOptionsItemSelected(menu(4));
        assertEquals(activity.getString(R.string.alert_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Pointing the location back at the real folder lets the final save succeed; the folder is
        // still empty here, and the one-file check below depends on that.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.savelocation_key), folder.getPath()).commit();
        String text = "Longer than the picture";
        Dialog dialog = tap(R.id.btnAddText);
        dialog.findViewById(R.id.btnAddTextOK).performClick();
        // The parent starts with two children, so an added text view becomes child 2.
        assertEquals(2, parent.getChildCount()); // empty text adds nothing
        // The result of this tap is not kept: the text goes into the dialog from the first tap, so
        // the test relies on the editor showing that same dialog again.
        tap(R.id.btnAddText);
        ((EditText) dialog.findViewById(R.id.edtAddText)).setText(text);
        dialog.findViewById(R.id.btnAddTextOK).performClick();
        assertEquals(text, ((TextView) parent.getChildAt(2)).getText().toString());
        ((RecyclerView) tap(R.id.btnColorPicker).findViewById(R.id.rvColorPicker))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        // The colour at picker position 2 is the one the saved stroke is checked against below,
        // #F44336; confirming the brush dialog lets the drawing view take strokes.
        tap(R.id.btnBrush).findViewById(R.id.btnBrushOK).performClick();
        // A horizontal stroke along y = 20 from x = 5 to x = 100, crossing the pixel (10, 20) that
        // is checked after saving.
        drag(activity.findViewById(R.id.brushDrawingView), 5, 20, 100, 20);
        activity.onOptionsItemSelected(menu(1));
        activity.onOptionsItemSelected(menu(4));

        File[] files = folder.listFiles();
        // Only the second save wrote a file; its name is eight digits, an underscore, six digits
        // and .png.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap saved;
        try (InputStream in = new FileInputStream(files[0])) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The picture as shown, with its stroke, and nothing around it.
        View shown = activity.findViewById(R.id.imvEditPhoto);
        // The saved size equals the on-screen size of the photo view, not the 100x300 source, so
        // the save renders what is shown.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        assertEquals(Color.parseColor("#F44336"), saved.getPixel(10, 20));
        // Pixels two in from the bottom corners keep the source colours, white on the left and
        // blue on the right, so no border or background surrounds the picture.
        assertEquals(Color.WHITE, saved.getPixel(1, saved.getHeight() - 2));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("gallery", false));
        // The flag is static and outlives the test, so it is reset for the next test in the same
        // process.
        Const.isStartActivityEdit = false;
    }

    @Test
    public void brushDrawsTheSizeItsLabelShows() throws Exception {
        open(200, 100);
        Dialog dialog = tap(R.id.btnBrush);
        ((SeekBar) dialog.findViewById(R.id.seekbarSize)).setProgress(12);
        // Progress 12 is labelled 17, five more than the progress.
        assertEquals("17", ((TextView) dialog.findViewById(R.id.tvCurrentSize)).getText().toString());
        dialog.findViewById(R.id.btnBrushOK).performClick();
        View brush = activity.findViewById(R.id.brushDrawingView);
        // y = 50.5 is the centre of pixel row 50, so a 17-px stroke covers rows 42 to 58 exactly,
        // with no half-covered row at either edge.
        drag(brush, 20, 50.5f, 200, 50.5f);
        Bitmap drawn = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(drawn));
        int width = 0;
        // Counts the non-transparent pixels down column 100, in the middle of the stroke, which
        // gives its thickness on the otherwise blank bitmap.
        for (int y = 0; y < drawn.getHeight(); y++) {
            width += drawn.getPixel(100, y) != 0 ? 1 : 0;
        }
        assertEquals(17, width);
    }

    @Test
    public void cropReplacesThePicture() throws Exception {
        open(200, 100);
        // The crop button starts the crop activity for a result; its intent is replayed below into
        // a real crop activity.
        activity.findViewById(R.id.btnCrop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // The content frame's single child holds the crop view at index 0 and the button that
        // confirms the crop at index 1.
        ViewGroup content = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        View cropView = content.getChildAt(0);
        // Shown 320x160, centred: drag over the top-left square of its blue half.
        float top = (cropView.getHeight() - 160) / 2f;
        drag(cropView, 160, top, 240, top + 80);
        content.getChildAt(1).performClick();
        activity.onActivityResult(started.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imvEditPhoto)).getDrawable()).getBitmap();
        // The square crop shows as a square bitmap, blue from its corner, and the save item is
        // visible after the crop.
        assertEquals(shown.getWidth(), shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(10, 10));
        assertTrue(menu(4).isVisible());
    }
}
