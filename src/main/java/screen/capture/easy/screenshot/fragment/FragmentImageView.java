/*
 * Shows the images in the configured save folder as a three-column grid, with a banner ad unless
 * ads were removed, and lets the user open one image in a viewer dialog or multi-select images to
 * share or delete. getImageFromLocal scans the folder on a background task into listTemp, then
 * initAdapterImage binds that list to the adapter on the main thread. A long press enters
 * selection mode, tracked by isMultiSelected and listSelectedImage, and asks ActivityMain to show
 * its image menu. closeSelected, deleteListImage and notifyDataChange leave that mode and hide the
 * menu. onResume reloads the list when the shared Const flag marks a return from the edit screen.
 */
package screen.capture.easy.screenshot.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lib.ad.AdIdReader;
import com.android.lib.ad.AdListenner;
import com.android.lib.ad.AdsHelper;
import com.android.lib.ad.id.BaseAdId;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import screen.capture.easy.screenshot.Const;
import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.adapter.AdapterImageList;
import screen.capture.easy.screenshot.customview.DialogImageViewer;
import screen.capture.easy.screenshot.customview.MyGridLayoutManager;
import screen.capture.easy.screenshot.interfaceCollection.OnItemClickListener;
import screen.capture.easy.screenshot.model.Image;
import screen.capture.easy.screenshot.service.ServiceCapture;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;
import screen.capture.easy.screenshot.util.SharingManager;
import screen.capture.easy.screenshot.util.ToastManager;

/**
 * Expects its host activity to be ActivityMain, since the permission, service and menu calls cast
 * getActivity() to it.
 */
public class FragmentImageView extends Fragment {
    private RecyclerView scrollView;
    private View viewRoot;
    private DialogImageViewer dialogImageViewer;
    private SharingManager sharingManager;
    private LinearLayout linearLayoutAds;
    /**
     * Once created, this list is cleared and refilled on each scan rather than replaced.
     */
    private List<Image> listTemp;
    private MyGridLayoutManager gridLayoutManager;
    private AdapterImageList adapterImageList;
    /**
     * True while a long press has started selection; taps then toggle selection instead of opening
     * the viewer.
     */
    private boolean isMultiSelected = false;
    /**
     * Created by the long press that enters selection mode and null before that, which
     * shareMultiImage and deleteListImage check for.
     */
    private List<Image> listSelectedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_image_view, container, false);
        //init view
        scrollView = viewRoot.findViewById(R.id.picker);
        // Three columns, vertical scrolling, not reversed.
        gridLayoutManager = new MyGridLayoutManager(getActivity(), 3,  RecyclerView.VERTICAL, false);
        scrollView.setLayoutManager(gridLayoutManager);
        sharingManager = new SharingManager();
        linearLayoutAds = viewRoot.findViewById(R.id.linearLayoutAds);
        //load ads
        if(!new SharedPreferencesManager(getActivity()).checkIsRemoveAds())
        {
            // The banner is requested only when the stored preference does not say ads were
            // removed; on a load error its container is hidden so no empty strip remains.
            AdsHelper.getInstance().loadBanner(linearLayoutAds, "banner_imv", new AdListenner() {
                @Override
                public void onError(Context context, String adType, BaseAdId adID) {
                    super.onError(context, adType, adID);
                    Log.e("FragmentImage", "Banner error");
                    linearLayoutAds.setVisibility(View.GONE);
                }

            }, AdIdReader.getAdBannerIds(container.getContext(),  "banner_imv"));
        }
        return viewRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both branches rescan the folder; an existing adapter means an earlier view was shown, so
        // selection mode is reset first.
        if (adapterImageList != null) {
            isMultiSelected = false;
            getImageFromLocal();
        } else {
            getImageFromLocal();
        }
    }

    /**
     * Returns the adapter's current list, so it needs the adapter that the first completed load
     * creates.
     */
    public List<Image> getListPathImage() {
        return adapterImageList.getListData();
    }

    /**
     * Clears or creates listTemp before the task starts, so the scan always appends into an empty
     * list.
     */
    private void getImageFromLocal() {
        if (listTemp != null) {
            listTemp.clear();
        }
        if (listTemp == null) {
            listTemp = new ArrayList<>();
        }

        new AsyncTask<Void, Void, Void>() {
            // The dialog is built together with the task object on the calling thread, before
            // onPreExecute shows it.
            Dialog dialogProgress = new Dialog(getActivity());
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Initialize progress dialog
                dialogProgress.setContentView(R.layout.loading_view);
                if (!getActivity().isFinishing()) {
                    dialogProgress.show();
                }
                // set dialog background transparent
                if (dialogProgress.getWindow() != null) {
                    dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Returns with listTemp left empty when the fragment is detached or has no
                // activity; onPostExecute then decides whether anything is bound.
                if (!isAdded()) {
                    return null;
                }
                if (getActivity() == null) {
                    return null;
                }
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                String SavePath = sharedPreferencesManager.getSaveLocation();
                File file = new File(SavePath);

                // A missing save folder is created. If mkdirs throws a SecurityException on
                // Android 6 or later, the activity is asked to request permission, and the scan
                // continues against the folder as it is.
                if (!file.exists()) {
                    Log.d("ContentValues", "creating directory: : " + file.getName());
                    boolean isCreated = false;

                    try {
                        isCreated = file.mkdirs();
                    } catch (SecurityException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (!((ActivityMain) getActivity()).checkPermission()) {
                                ((ActivityMain) getActivity()).requestPermission();
                            }
                        }
                    }
                    Log.d("ContentValues", "DIR created " + isCreated);
                }
                // listFiles returns null when the folder is absent or unreadable; the empty array
                // makes the loop below run zero times and leaves an empty list.
                File[] files = file.listFiles(new ImageFileFilter());
                if (files == null) files = new File[0];
                // Ordering: the files are sorted newest first, so newestFile (the first image) is
                // the newest and each later file goes to the end. Times 5, 9, 3, 7 give 9, 7, 5, 3.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                File newestFile = null;
                for (File image : files) {
                    if (isImageFile(image.getAbsolutePath())) {
                        if (newestFile == null) {
                            Image imageToAdd = new Image(image.getAbsolutePath());
                            listTemp.add(imageToAdd);
                            newestFile = image;
                            continue;
                        }

                        if(newestFile.lastModified() < image.lastModified()){
                            Image imageToAdd = new Image(image.getAbsolutePath());
                            listTemp.add(0, imageToAdd);
                        } else {
                            Image imageToAdd = new Image(image.getAbsolutePath());
                            listTemp.add(imageToAdd);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Activity gone or finishing: there is nothing on screen to update. A finishing
                // activity still shows the spinner, so it is closed first.
                if(getActivity() == null)
                    return;
                dialogProgress.dismiss();
                if (getActivity().isFinishing())
                    return;
                // Binds the newly scanned list, then refreshes the viewer only if one was created
                // and getShowsDialog reports true.
                initAdapterImage();
                if (dialogImageViewer == null
                        || !dialogImageViewer.getShowsDialog()) {
                    return;
                }
                dialogImageViewer.notifyDataChange();
            }
        }.execute();
    }

    /**
     * Runs on the main thread after a scan and returns early once the fragment is detached.
     */
    private void initAdapterImage() {
        if (!isAdded())
            return;
        if(getActivity() == null)
            return;
        // The first load creates the adapter and its listeners. Later loads hand it the refilled
        // list, and a list view made anew (the fragment's view recreated) gets the adapter again.
        if (adapterImageList == null) {
            adapterImageList = new AdapterImageList();
            scrollView.setAdapter(adapterImageList);
            adapterImageList.setListData(listTemp);
            // An empty first scan shows a no-image toast; later empty reloads take the else branch
            // and show none.
            if (adapterImageList.getListData().size() == 0
                    && getActivity() != null) {
                ToastManager.getInstance().showToast(getActivity(),
                        getString(R.string.alertNoimage), Toast.LENGTH_SHORT);
            }

            adapterImageList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Positions past the end of the list are ignored, here and again after the
                    // capture check.
                    if(position >= adapterImageList.getListData().size())
                        return;
                    // Taps do nothing while the capture service is running and reports that it is
                    // capturing.
                    if (((ActivityMain) getActivity()).isServiceRunning(ServiceCapture.class)) {
                        if (ServiceCapture.isCapturing) {
                            return;
                        }
                    }
                    if (position >= adapterImageList.getListData().size()) return;

                    // Outside selection mode a tap opens the viewer at that position; each tap
                    // makes a new dialog, and the field keeps it so getImageFromLocal can refresh
                    // it.
                    if (!isMultiSelected) {
                        dialogImageViewer = new DialogImageViewer();
                        // Any exception from showing the dialog is logged and otherwise ignored.
                        try {
                            if (getActivity().isFinishing()) {
                                return;
                            }
                            dialogImageViewer.show(getChildFragmentManager(), "dialogImageViewer", position);
                        } catch (Exception e) {
                            Log.d("FragmentImageView", "Error: " + e.getMessage());
                        }
                    } else {
                        // In selection mode a tap toggles the item, and deselecting the last item
                        // leaves the mode. Example: long press A, then tap B, A and B; the
                        // selection goes [A], [A,B], [B], [] and the menu is hidden.
                        if(adapterImageList.getListData().get(position).isSelected()){
                            adapterImageList.setSelectedItem(position, false);
                            // Removes the same object just read from the adapter list.
                            listSelectedImage.remove(adapterImageList.getListData().get(position));
                            if(listSelectedImage.size()< 1) {
                                isMultiSelected = false;
                                ((ActivityMain) getActivity()).hideImageMenu();
                            }

                        }else{
                            adapterImageList.setSelectedItem(position, true);
                            listSelectedImage.add(adapterImageList.getListData().get(position));
                        }
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    if (position >= adapterImageList.getListData().size()) return;
                    // A long press only starts selection, with a fresh selection list; while
                    // selection is already active it does nothing.
                    if(!isMultiSelected) {
                        isMultiSelected = true;
                        adapterImageList.setSelectedItem(position, true);
                        listSelectedImage = new ArrayList<>();
                        listSelectedImage.add(adapterImageList.getListData().get(position));
                        ((ActivityMain) getActivity()).showImageMenu();
                    }
                }
            });
        } else {
            if (scrollView.getAdapter() != adapterImageList)
                scrollView.setAdapter(adapterImageList);
            if (listTemp != null)
                adapterImageList.setListData(listTemp);
        }
    }

    /**
     * Clears every selected flag, empties the selection and redraws the grid; it needs
     * listSelectedImage to exist, so a long press must have come first. The menu is hidden only
     * when an activity is attached.
     */
    public void closeSelected(){
        for(int i = 0; i < listSelectedImage.size(); i++){
            if(listSelectedImage.get(i).isSelected()){
                listSelectedImage.get(i).setSelected(false);
            }
        }
        listSelectedImage.clear();
        isMultiSelected = false;
        adapterImageList.notifyDataSetChanged();
        if (getActivity() == null) return;
        ((ActivityMain) getActivity()).hideImageMenu();
    }

    /**
     * Collects the selected paths in selection order and hands them to SharingManager; with no
     * selection it returns without sharing.
     */
    public void shareMultiImage(){
        if (listSelectedImage == null) return;
        if (listSelectedImage.size() < 1) return;
        ArrayList<String> listPaths = new ArrayList<>();
        for(Image image : listSelectedImage){
            listPaths.add(image.getPath());
        }

        sharingManager.shareMultiImage(getActivity(), listPaths);
    }

    /**
     * Deletes the selected files on a background task, then drops those paths from the adapter
     * list on the main thread and leaves selection mode.
     */
    public void deleteListImage() {
        if (listSelectedImage == null) return;
        if (listSelectedImage.size() < 1) return;

        new AsyncTask<Void, Void, Void>() {
            Dialog dialogProgress = new Dialog(getActivity());

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Initialize progress dialog
                dialogProgress.setContentView(R.layout.loading_view);
                if (!getActivity().isFinishing()) {
                    dialogProgress.show();
                }
                // set dialog background transparent
                if (dialogProgress.getWindow() != null) {
                    dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Works on a snapshot of the selection rather than on the field itself.
                List<Image> listTemp = new ArrayList<>();
                listTemp.addAll(listSelectedImage);

                for(Image image: listTemp){
                    deleteImage(image.getPath());
                    try {
                        // Pauses 100 ms after each file, so deleting 5 images takes at least 500
                        // ms; an interruption is only printed.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if(getActivity() == null)
                    return;
                dialogProgress.dismiss();
                if (getActivity().isFinishing())
                    return;
                // Rebuilds the visible list from the items whose path is not in the selection.
                List<Image> newList = new ArrayList<>();
                // Compares paths, not objects, so an item stays only when no selected image has
                // the same path; with 10 items and 3 of them selected, 7 remain.
                for(int i = 0; i < adapterImageList.getListData().size(); i++){
                    boolean isObjectKept = true;

                    for(Image removePath: listSelectedImage){
                        if (adapterImageList.getListData().get(i).getPath().equals(removePath.getPath())) {
                            isObjectKept = false;
                        }
                    }

                    if (isObjectKept) {
                        newList.add(adapterImageList.getListData().get(i));
                    }
                }

                adapterImageList.setListData(newList);

                ToastManager.getInstance().showToast(
                        getActivity(), getString(R.string.deleteSuccess), Toast.LENGTH_SHORT);

                listSelectedImage.clear();
                isMultiSelected = false;
                ((ActivityMain) getActivity()).hideImageMenu();
            }
        }.execute();
    }

    /**
     * Deletes the file at the given path through deleteFile.
     */
    public void deleteImage(String selectedImage) {
        File fileToDelete = new File(selectedImage);
        deleteFile(fileToDelete);
    }

    /**
     * Removes the MediaStore row whose DATA column equals the absolute path, then deletes the file
     * itself if it still exists. Returns true only when the file is gone afterwards, and returns
     * false without touching anything when there is no live activity.
     */
    private boolean deleteFile(File file) {
        if(getActivity() == null)
            return false;
        if (getActivity().isFinishing())
            return false;
        String[] selectionArgs = {file.getAbsolutePath()};
        // A parameterized selection, so the path is bound as an argument rather than placed into
        // the query text.
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        getActivity().getContentResolver().delete(MediaStore.Files.getContentUri("external"), selection, selectionArgs);
        if (file.exists()) {
            Log.d("ContentValues", "deleteFile: file exists");
            file.delete();
        }
        return !file.exists();
    }

    /**
     * Removes the item at position when the list is not empty; position is passed on to removeItem
     * without a range check here.
     */
    public void notifyItemRemove(int position) {
        if (adapterImageList == null) return;
        if (adapterImageList.getListData().size() > 0) {
            adapterImageList.removeItem(position);
        }
    }

    /**
     * Does nothing before the first load has created the adapter. With a live activity it also
     * leaves selection mode and hides the menu, then rescans the folder.
     */
    public void notifyDataChange() {
        if (adapterImageList == null) return;
        if (getActivity() != null && !getActivity().isFinishing()) {
            isMultiSelected = false;
            ((ActivityMain) getActivity()).hideImageMenu();
            if (listSelectedImage != null) listSelectedImage.clear();
        }
        getImageFromLocal();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Matches only the four exact suffixes .jpg, .png, .JPG and .PNG, so a name ending in .Jpg or
     * .jpeg is rejected.
     */
    private boolean isImageFile(String filePath) {
        return filePath.endsWith(".jpg") || filePath.endsWith(".png") ||
                filePath.endsWith(".JPG") || filePath.endsWith(".PNG");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Const.isStartActivityEdit is a shared static flag; clearing it after the reload keeps a
        // later resume from rescanning again.
        if(Const.isStartActivityEdit){
            notifyDataChange();
            Const.isStartActivityEdit = false;
        }
    }

    /**
     * Accepts regular files that pass isImageFile, so listFiles never returns folders.
     */
    private class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return !file.isDirectory() && isImageFile(file.getAbsolutePath());
        }
    }
}
