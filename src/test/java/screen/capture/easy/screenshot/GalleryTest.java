/*
 * Exercises the gallery inside the main activity. setUp makes background loads run inline, clears
 * the FileProvider's static root cache, drops the media provider and points the save location at a
 * folder under the cache dir. openGallery fills that folder with four images and a text file with
 * set modification times, launches the activity and opens the gallery tab. The tests drive the
 * grid, its full-screen viewer and the multi-select bar through helpers that idle the main looper
 * after each click. They check the listed file names, the files on disk and the intents sent out.
 */
package screen.capture.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import screen.capture.easy.screenshot.activity.ActivityEditImage;
import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.model.Image;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The Robolectric application, used for preferences, strings and the cache dir, which each
     * test gets anew.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "screen.capture.easy.screenshot.com.squareup.picasso");
        // Any AsyncTask the gallery starts runs on the calling thread, so the list is loaded by
        // the time the click returns; one test swaps this for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider caches its roots statically, and each test has a new cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Robolectric's fake MediaStore throws where a device deletes no row: go without it.
        ShadowContentResolver.registerProviderInternal("media", null);
        // Under the cache dir, which the FileProvider serves.
        dir = new File(app.getCacheDir(), "shots");
        dir.mkdirs();
        // The gallery scans the folder stored under the save-location key.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.savelocation_key), dir.getPath()).commit();
    }

    @After
    public void tearDown() {
        // One test sets this static flag, and without the reset it would carry into later tests.
        Const.isStartActivityEdit = false;
    }

    private void openGallery(boolean withShots) throws Exception {
        // Sorted by time, the images are b (9000), d (7000), a (5000) and c (3000); notes.txt is
        // newest but is not listed, and the capital extensions show that the match ignores case.
        String[] names = {"a.png", "b.jpg", "c.PNG", "d.JPG", "notes.txt"};
        long[] times = {5000, 9000, 3000, 7000, 10000};
        // With withShots false the loop never runs and the folder stays empty.
        for (int i = 0; withShots && i < names.length; i++) {
            new File(dir, names[i]).createNewFile();
            new File(dir, names[i]).setLastModified(times[i]);
        }
        // Each call builds a new activity, so a second call in one test replaces the first.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        tap(R.id.btnGallery);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String names() {
        String names = "";
        // Space-joined file names in list order, with a trailing space, so the whole list can be
        // compared at once.
        for (Image image : activity.getListImage()) names += new File(image.getPath()).getName() + " ";
        return names;
    }

    /**
     * Idles first so the grid has bound its rows; findViewHolderForAdapterPosition returns null
     * for an unbound row, and this helper would then throw.
     */
    private View item(int position) {
        idle();
        RecyclerView grid = activity.findViewById(R.id.picker);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The viewer lives in the gallery fragment's child fragment manager, not the activity's; the
     * lookup returns null once the viewer is closed.
     */
    private DialogFragment viewer() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTGALLERY)
                .getChildFragmentManager().findFragmentByTag("dialogImageViewer");
    }

    private void tapViewer(int position, int id) {
        // A negative position skips the grid tap and uses the viewer that is already open.
        if (position >= 0) item(position).performClick();
        idle();
        viewer().getView().findViewById(id).performClick();
        idle();
    }

    private Intent sent() {
        // Sharing starts a chooser, and the share intent itself is wrapped in the chooser's
        // EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void galleryListsImagesNewestFirst() throws Exception {
        openGallery(false);
        // An empty folder gives a toast; the second openGallery builds a fresh activity over the
        // filled folder.
        assertEquals(app.getString(R.string.alertNoimage), ShadowToast.getTextOfLatestToast());
        openGallery(true);
        assertEquals("b.jpg d.JPG a.png c.PNG ", names());
    }

    @Test
    public void viewerSharesEditsAndDeletes() throws Exception {
        openGallery(true);
        // Position 1 is d.JPG, the second newest, and each step reopens the viewer on it.
        tapViewer(1, R.id.imvSharePhoto);
        assertEquals("d.JPG", ((Uri) sent().getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        tapViewer(1, R.id.imvEditPhoto);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEditImage.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(dir, "d.JPG").getPath(), edit.getStringExtra("imagePath"));
        // Deleting removes the file and drops it from the list, leaving the others in order.
        tapViewer(1, R.id.imvDeletePhoto);
        assertFalse(new File(dir, "d.JPG").exists());
        assertEquals("b.jpg a.png c.PNG ", names());
    }

    @Test
    public void viewerOutOfRangeShowsError() throws Exception {
        openGallery(true);
        // Opens the viewer on the last image, c.PNG, and taps its pager.
        tapViewer(3, R.id.viewPagerImageView);
        // The gallery rescans after an edit while the viewer still pages its own copy.
        new File(dir, "c.PNG").delete();
        // With the flag set, the resume rescans the folder, so the gallery's list shrinks to three
        // while the viewer stays on index 3.
        Const.isStartActivityEdit = true;
        controller.pause().resume();
        // Sharing page 3 now finds no image, so the error toast shows and the viewer is dismissed.
        tapViewer(-1, R.id.imvSharePhoto);
        assertEquals(app.getString(R.string.alert_error), ShadowToast.getTextOfLatestToast());
        assertNull(viewer());
    }

    @Test
    public void multiSelectSharesDeletesAndCloses() throws Exception {
        openGallery(true);
        View bar = activity.findViewById(R.id.layoutImageMenu);
        // A long press enters multi-select, shows the bar and marks the pressed item.
        item(0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.viewSelected).getVisibility());
        // Deselecting the only selected item leaves multi-select.
        item(0).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Selects b and a; tapping d twice turns it on and then off again, so exactly two images
        // are shared.
        item(0).performLongClick();
        item(2).performClick();
        item(1).performClick();
        item(1).performClick();
        tap(R.id.btnShareImages);
        assertEquals(2, sent().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Closing the bar clears the selected flag on every image.
        tap(R.id.btnCloseImageMenu);
        assertEquals(View.GONE, bar.getVisibility());
        for (Image image : activity.getListImage()) assertFalse(image.isSelected());
        item(0).performLongClick();
        item(2).performClick();
        // Deletes b and a from disk and from the list, leaving d and c.
        tap(R.id.btnDeleteImages);
        assertEquals("d.JPG c.PNG ", names());
        assertFalse(new File(dir, "b.jpg").exists());
    }

    @Test
    public void galleryTabLeavesMultiSelectAndRecreationKeepsTheGallery() throws Exception {
        openGallery(true);
        item(0).performLongClick();
        // Tapping the gallery tab again while selecting closes the bar.
        tap(R.id.btnGallery);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutImageMenu).getVisibility());
        item(1).performClick();
        // The activity is recreated with the viewer open; it restores the gallery rather than the
        // home menu, keeps the same list and shows no viewer.
        activity = controller.recreate().get();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTMENU));
        assertEquals("b.jpg d.JPG a.png c.PNG ", names());
        assertNull(viewer());
        // The gallery's view made anew shows the list again.
        Fragment gallery = activity.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTGALLERY);
        // Detaching and then attaching tears down the gallery fragment's view and builds it again,
        // and the new grid must be filled from the kept list.
        activity.getFragmentManager().beginTransaction().detach(gallery).commitNow();
        activity.getFragmentManager().beginTransaction().attach(gallery).commitNow();
        idle();
        assertEquals("b.jpg d.JPG a.png c.PNG ", names());
    }

    @Test
    public void loadEndingAfterFinishClosesItsSpinner() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Loads are queued instead of run, so the load is still pending when the activity
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        openGallery(true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        activity.finish();
        // The queued load runs after finish and must still dismiss the spinner it showed.
        tasks.forEach(Runnable::run);
        idle();
        assertFalse(spinner.isShowing());
    }
}
