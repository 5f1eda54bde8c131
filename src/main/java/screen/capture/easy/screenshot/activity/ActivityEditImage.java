/*
 * Lets the user mark up one image file whose path comes in the launching intent: it loads the
 * picture, then lays text, brush strokes and crops over it through a PhotoEditManager built from
 * the layout's parent view, image view, delete area and drawing view. Toolbar buttons open dialogs
 * that are built once and reused; they write into the shared currentColor and the manager, and the
 * text and brush dialogs change currentMODE and which menu actions show. The options menu drives
 * done, clear, undo and save, and saving snapshots the whole parent layout so the overlays land in
 * the file. Cropping runs in another activity whose result replaces imagePath and reloads the
 * view. Leaving by save or back restarts the main screen on its gallery in a new task.
 */
package screen.capture.easy.screenshot.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lib.ad.AdsHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import screen.capture.easy.screenshot.Const;
import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.adapter.AdapterColor;
import screen.capture.easy.screenshot.interfaceCollection.OnItemClickListener;
import screen.capture.easy.screenshot.util.EditorImage.BrushingView;
import screen.capture.easy.screenshot.util.EditorImage.PhotoEditManager;
import screen.capture.easy.screenshot.util.ImageSaver;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;
import screen.capture.easy.screenshot.util.ToastManager;

public class ActivityEditImage extends BaseActivity {
    private Toolbar toolbar;
    private PhotoEditManager photoEditManager;
    private RelativeLayout parentRelativeLayout, toolbarLayout;
    private BrushingView brushingView;
    private RelativeLayout deleteRelativeLayout;
    private ImageView imageView, btnAddText, btnBrush, btnCrop;
    private View btnColorPicker;
    private Dialog dialogColorPicker, dialogAddText, dialogSizeBrush;

    /**
     * Shared by the color dialog, the brush OK button and the text OK button, so a picked color
     * applies to both strokes and later text.
     */
    private int currentColor = Color.BLACK;

    /**
     * Starts as a file URI built from the intent path and is replaced by the cropper's output URI;
     * both the cropper and every reload read it.
     */
    private Uri imagePath;

    /**
     * Used as the seek bar maximum; MIN_BRUSH_SIZE is added on top as an offset rather than set as
     * a minimum.
     */
    private final int MAX_BRUSH_SIZE = 30;
    private final int MIN_BRUSH_SIZE = 5;
    private LinearLayout linearLayoutAds;

    /**
     * Kept from onCreateOptionsMenu so the dialogs and menu handlers can show or hide items by
     * index later.
     */
    private Menu menu;

    private enum EDIT_MODE{
        NORMAL,
        ADDTEXT,
        BRUSH
    }

    /**
     * Set to BRUSH or ADDTEXT when those dialogs open and back to NORMAL when DONE is pressed.
     */
    private EDIT_MODE currentMODE = EDIT_MODE.NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        toolbar = findViewById(R.id.toolbarEdit);
        toolbar.setTitle("Edit Image");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        // The navigation arrow only finishes this activity, while the back action goes through
        // onBackPressed and restarts the main screen.
        toolbar.setNavigationOnClickListener(v -> finish());
        setSupportActionBar(toolbar);

        // initPhotoEditor may call finish() and return early when no path arrives; onCreate still
        // goes on, and linearLayoutAds is looked up before that check, so the banner call has its
        // layout.
        initPhotoEditor();

        // The banner loads only when the remove-ads preference check returns false.
        if (!new SharedPreferencesManager(this).checkIsRemoveAds()) {
            AdsHelper.getInstance().loadBanner(linearLayoutAds, "banner_imv");
        }
    }

    private void initPhotoEditor() {
        parentRelativeLayout = findViewById(R.id.parentEditView);
        brushingView = findViewById(R.id.brushDrawingView);
        deleteRelativeLayout = findViewById(R.id.deleteViewEdit);
        imageView = findViewById(R.id.imvEditPhoto);
        toolbarLayout = findViewById(R.id.toolbarEditImage);
        linearLayoutAds = findViewById(R.id.linearLayoutAds);

        String pathImage = "";

        if (getIntent() != null) {
            pathImage = getIntent().getStringExtra("imagePath");
        }
        // A missing extra gives null and an empty one gives "", and either closes the screen
        // before any view is wired.
        if (pathImage == null || pathImage.isEmpty()) {
            finish();
            return;
        }
        imagePath = Uri.fromFile(new File(pathImage));


        // NO_CACHE and NO_STORE make Picasso skip reading and writing its memory cache for this
        // load. resize with centerInside scales the bitmap to fit a 720x1280 box keeping its
        // aspect, so a 1440x2560 image becomes 720x1280 and a 2160x2160 one becomes 720x720.
        Picasso.get().load(imagePath).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).placeholder(R.drawable.progress_animation).resize(720,1280).centerInside().into(imageView);
        // The parent view passed here is the same layout that saveImageFile later captures.
        photoEditManager = new PhotoEditManager.PhotoEditorSDKBuilder(this)
                .parentView(parentRelativeLayout)
                .childView(imageView)
                .deleteView(deleteRelativeLayout)
                .brushDrawingView(brushingView)
                .buildPhotoEditorSDK();
        btnAddText = findViewById(R.id.btnAddText);
        btnBrush = findViewById(R.id.btnBrush);
        btnColorPicker = findViewById(R.id.btnColorPicker);
        btnCrop = findViewById(R.id.btnCrop);
        initEventToolBar();
    }

    private void initEventToolBar() {
        btnAddText.setOnClickListener(v -> showDialogAddText());
        btnBrush.setOnClickListener(v -> showDialogSize());
        btnColorPicker.setOnClickListener(v -> showDialogColor());
        btnCrop.setOnClickListener(v -> openCropper());

    }

    private void openCropper() {
        CropImage.activity(imagePath).start(ActivityEditImage.this);
    }


    private void showDialogColor() {
        // The dialog and its adapter are created on first use only; later calls just show the same
        // instance.
        if (dialogColorPicker == null) {
            dialogColorPicker = new Dialog(this);
            dialogColorPicker.setContentView(R.layout.dialog_colorpicker_layout);
            RecyclerView recyclerView = dialogColorPicker.findViewById(R.id.rvColorPicker);
            AdapterColor adapterColor = new AdapterColor(getResources().getStringArray(R.array.colorPickerList));
            // With horizontal orientation the span of 4 means four rows, and the colors fill down
            // each column before moving right.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapterColor);
            adapterColor.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Entries in the color array are parsed with Color.parseColor, which accepts
                    // forms such as #RRGGBB and #AARRGGBB.
                    currentColor = Color.parseColor(adapterColor.getColorList()[position]);
                    btnColorPicker.setBackgroundColor(currentColor);
                    // The brush color changes at once even outside brush mode; text picks up
                    // currentColor only when it is next added.
                    photoEditManager.setBrushColor(currentColor);
                    dialogColorPicker.dismiss();
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });
        }
        // A dialog is not shown once the activity is finishing, when its window may be going away.
        if (!isFinishing())
            dialogColorPicker.show();
    }

    private void showDialogSize() {
        if (dialogSizeBrush == null) {
            dialogSizeBrush = new Dialog(this);
            dialogSizeBrush.setContentView(R.layout.dialog_brushsizechange_layout);
            final TextView tvCurrent = dialogSizeBrush.findViewById(R.id.tvCurrentSize);
            final SeekBar seekBar = dialogSizeBrush.findViewById(R.id.seekbarSize);
            final Button btnOK = dialogSizeBrush.findViewById(R.id.btnBrushOK);
            seekBar.setMax(MAX_BRUSH_SIZE);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows the brush size, progress plus MIN_BRUSH_SIZE (5), so the
                    // seek range 0..30 gives 5..35.
                    tvCurrent.setText(String.valueOf(progress + MIN_BRUSH_SIZE));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drawing mode turns on only when OK is pressed; opening the dialog alone just
                    // changes the mode and menu.
                    photoEditManager.setBrushDrawingMode(true);
                    // The size is the progress plus MIN_BRUSH_SIZE, as the label shows, e.g. 12
                    // gives 17.
                    photoEditManager.setBrushSize(seekBar.getProgress() + MIN_BRUSH_SIZE);
                    photoEditManager.setBrushColor(currentColor);
                    dialogSizeBrush.dismiss();
                }
            });

        }
        if (!isFinishing()) {
            dialogSizeBrush.show();

            currentMODE = EDIT_MODE.BRUSH;
            // In brush mode DONE and CLEAR show while UNDO and SAVE are hidden.
            menu.getItem(0).setVisible(true);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(1).setVisible(true);
        }
    }

    private void showDialogAddText() {
        if (dialogAddText == null) {
            dialogAddText = new Dialog(this);
            dialogAddText.setContentView(R.layout.dialog_addtext_layout);
            // The dialog is reused, so the field keeps the last text typed until the user edits
            // it.
            final EditText editText = dialogAddText.findViewById(R.id.edtAddText);
            Button btnOK = dialogAddText.findViewById(R.id.btnAddTextOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input just closes the dialog and adds nothing.
                    if (editText.getText().toString().isEmpty()) {
                        dialogAddText.dismiss();
                        return;
                    }
                    // Brush drawing is switched off before the text view is added, so the text
                    // goes in while drawing mode is off.
                    photoEditManager.setBrushDrawingMode(false);
                    photoEditManager.addText(editText.getText().toString(), currentColor);
                    dialogAddText.dismiss();
                }
            });
        }

        if (!isFinishing()) {

            dialogAddText.show();

            currentMODE = EDIT_MODE.ADDTEXT;

            // In text mode DONE, CLEAR and UNDO show while SAVE is hidden.
            menu.getItem(0).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(false);
            menu.getItem(1).setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Items are added with ids 1 to 4 and orders 1 to 4, so getItem indexes 0 to 3 are DONE,
        // CLEAR, UNDO and SAVE; the other methods rely on that mapping. All four start hidden
        // until a tool or a crop reveals them.
        MenuItem itemDone = menu.add(Menu.FIRST, 1, 1, "DONE");
        itemDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemDone.setIcon(R.drawable.ic_done_edit);
        itemDone.setVisible(false);

        MenuItem itemClear = menu.add(Menu.FIRST, 2, 2, "CLEAR");
        itemClear.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClear.setIcon(R.drawable.ic_remove_edit);
        itemClear.setVisible(false);

        MenuItem itemUndo = menu.add(Menu.FIRST, 3, 3, "UNDO");
        itemUndo.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemUndo.setIcon(R.drawable.ic_undo_edit);
        itemUndo.setVisible(false);

        MenuItem itemSave = menu.add(Menu.FIRST, 4, 4, "SAVE");
        itemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemSave.setIcon(R.drawable.ic_save_edit);
        itemSave.setVisible(false);


        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // DONE returns to NORMAL, reveals SAVE, hides DONE and UNDO, and stops drawing; CLEAR
            // keeps its current visibility.
            case 1:
                currentMODE = EDIT_MODE.NORMAL;
                menu.getItem(3).setVisible(true);
                menu.getItem(0).setVisible(false);
                menu.getItem(2).setVisible(false);
                photoEditManager.setBrushDrawingMode(false);

                break;
            case 2:
                // Text and image overlays and brush strokes are both removed, and SAVE is hidden
                // again.
                photoEditManager.clearAllImageAndTextViews();
                photoEditManager.clearBrushAllViews();
                menu.getItem(3).setVisible(false);
                break;
            case 3:
                photoEditManager.viewUndo();
                break;
            case 4:
                saveImageFile();
                break;
            // After finish() the home item is passed to the superclass like any id the switch does
            // not handle.
            case android.R.id.home:
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveImageFile() {
        SharedPreferencesManager manager = new SharedPreferencesManager(this);
        // The stored file-name preference is used as a SimpleDateFormat pattern, and the file name
        // is the current time rendered through it.
        DateFormat format = new SimpleDateFormat(manager.getFileName());
        Date date = new Date();

        // The drawing cache of the parent layout holds the image and every overlay as drawn on
        // screen, so the saved bitmap has the view's size rather than the source file's.
        parentRelativeLayout.setDrawingCacheEnabled(true);
        parentRelativeLayout.buildDrawingCache();
        Bitmap bitmap = parentRelativeLayout.getDrawingCache();

        if (bitmap == null) {
            Log.d("ActivityEditImage", "saveImageFile: null bitmap");
        }
        try {
            // The image is written as PNG to the location read from preferences, under the
            // time-based name.
            ImageSaver.getInstance().saveScreenshotToPicturesFolder(this, bitmap, format.format(date), manager.getSaveLocation(), "PNG");
            // Success returns to the main screen. A failure says so and keeps the edit open.
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.getInstance().showToast(this, getString(R.string.alert_error), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cropper's request code is handled here; other results stop at the superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // A null output URI keeps the previous path, so the reload below shows the old
                // picture again.
                if (resultUri != null){
                    imagePath = resultUri;
                    if (menu != null){
                        // The menu may not exist yet, hence the check; a crop reveals SAVE so the
                        // cropped result can be stored.
                        menu.getItem(3).setVisible(true);
                    }
                }
                // Skipping Picasso's memory cache here makes the cropped file show its new pixels
                // instead of a cached bitmap.
                Picasso.get().load(imagePath).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).placeholder(R.drawable.progress_animation).resize(720,1280).centerInside().into(imageView);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The picture stays as it was, and the user is told.
                ToastManager.getInstance().showToast(this, getString(R.string.alert_error), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The static flag is set before the main screen starts, so it can be read there once it
        // comes up.
        Const.isStartActivityEdit = true;
        Intent intent = new Intent(this, ActivityMain.class);
        // The GALLERY extra set to true goes along to the main screen in the intent.
        intent.putExtra(Const.GALLERY, true);
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task with the old activities
        // removed, and finish() closes this one too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
