/*
 * Full-screen dialog that pages through the images of its host activity, which must be
 * ActivityMain, with an action bar that appears for two seconds and is toggled by tapping an
 * image. The start index passed to show is applied once the pager is laid out. Share, edit and
 * delete act on the current pager index but look images up in the activity's current list, while
 * the adapter works on a copy taken at creation. Deleting removes the image from the media store
 * and disk, tells the activity, and replaces this dialog with a new one at the same index.
 */
package screen.capture.easy.screenshot.customview;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import screen.capture.easy.screenshot.Const;
import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.activity.ActivityEditImage;
import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.adapter.AdapterImageViewPager;
import screen.capture.easy.screenshot.interfaceCollection.OnItemClickListener;
import screen.capture.easy.screenshot.model.Image;
import screen.capture.easy.screenshot.util.SharingManager;
import screen.capture.easy.screenshot.util.ToastManager;

public class DialogImageViewer extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "DialogImageViewer";

    private ViewPager viewPager;
    private AdapterImageViewPager adapterImageViewPager;

    private ViewGroup layoutActionViewer;
    private View view;
    private Handler handler;
    private Runnable runnableHide;
    /**
     * Milliseconds the action bar stays visible after it is shown.
     */
    private final int time2DelayActionBar=2*1000;

    private SharingManager sharingManager;
    /**
     * Snapshot of the activity's list taken in init; later changes to the activity's list do not
     * reach this copy.
     */
    private List<Image> listImage=new ArrayList<>();
    private int position=0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.image_viewer_layout, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

    }

    private void init(View view){
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.imvSharePhoto).setOnClickListener(this);
        view.findViewById(R.id.imvEditPhoto).setOnClickListener(this);
        view.findViewById(R.id.imvDeletePhoto).setOnClickListener(this);
        layoutActionViewer= view.findViewById(R.id.layoutActionImageViewer);
        // Starts hidden; showActionBarIntime below makes it visible and schedules the hide.
        layoutActionViewer.setVisibility(View.INVISIBLE);
        handler=new Handler();
        viewPager=view.findViewById(R.id.viewPagerImageView);
        if(((ActivityMain)getActivity()).getListImage()!=null)
            listImage.addAll(((ActivityMain)getActivity()).getListImage());

        adapterImageViewPager =new AdapterImageViewPager(getActivity(),listImage);
        viewPager.setAdapter(adapterImageViewPager);
        adapterImageViewPager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping while the bar is visible cancels the pending hide so it cannot fire
                // later and hides it now; otherwise a new two-second showing starts.
                if(layoutActionViewer.getVisibility() == View.VISIBLE) {

                    if (runnableHide != null)
                        handler.removeCallbacks(runnableHide);
                    layoutActionViewer.setVisibility(View.GONE);
                }else{
                    showActionBarIntime();
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        showActionBarIntime();
        // Keeps two pages on each side of the current one alive, so up to five image views exist
        // at once.
        viewPager.setOffscreenPageLimit(2);
        // Deferred until the pager has been laid out; the index is checked against the activity's
        // list so an out-of-range value leaves the pager at page 0.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null
                        && ((ActivityMain)getActivity()).getListImage()!=null
                        && position<((ActivityMain)getActivity()).getListImage().size())
                    viewPager.setCurrentItem(position);
            }
        });
        
    }




    /**
     * DialogFragment.show commits its transaction asynchronously, so the position set just after
     * it is in place by the time init runs.
     */
    public void show(FragmentManager fragmentManager, String tag, int pos) {
        super.show(fragmentManager, tag);
        this.position=pos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.imvDeletePhoto:
                deletePhoto();
                break;
            case R.id.imvEditPhoto:
                editPhoto();
                break;
            case R.id.imvSharePhoto:
                sharePhoto();
                break;

        }
    }

    private void sharePhoto() {
        if(sharingManager==null)
            sharingManager=new SharingManager();
        if(getActivity()==null)
            return;
        if(((ActivityMain)getActivity()).getListImage()==null)
            return;
        // The pager index can exceed the activity's current list if that list shrank after the
        // snapshot; then the dialog closes with an error toast.
        if(viewPager.getCurrentItem()<((ActivityMain)getActivity()).getListImage().size()) {
            if (((ActivityMain) getActivity()).getListImage() != null)
                sharingManager.shareImage(getActivity(), ((ActivityMain) getActivity()).getListImage().get(viewPager.getCurrentItem()).getPath());
        }else {
            dismiss();
            ToastManager.getInstance().showToast(getActivity(), getActivity().getString(R.string.alert_error),Toast.LENGTH_SHORT);
        }
    }
    private void editPhoto() {
        openEditImageActivity(viewPager.getCurrentItem());
        dismiss();
    }

    private void deletePhoto() {
        deleteImage(viewPager.getCurrentItem());
    }

    public void notifyDataChange() {
        if (adapterImageViewPager != null)
            adapterImageViewPager.notifyDataSetChanged();
    }
    private void deleteImage(int p) {
        if(getActivity()==null)
            return;
        if(((ActivityMain)getActivity()).getListImage()==null)
            return;
        // An index past the activity's list closes the dialog with an error rather than reading
        // out of range.
        if(p>=((ActivityMain)getActivity()).getListImage().size()) {
            ToastManager.getInstance().showToast(getActivity(), getActivity().getString(R.string.alert_error), Toast.LENGTH_SHORT);
            dismiss();
            return;
        }
        if(deleteFile(new File(((ActivityMain)getActivity()).getListImage().get(p).getPath()))){
            ToastManager.getInstance().showToast(getActivity(),this.getString(R.string.deleteSuccess),Toast.LENGTH_SHORT);
            ((ActivityMain)getActivity()).notifyItemRemove(p);
            // A fresh viewer opens at the same index, which holds the following image if the
            // activity's list dropped the removed entry; when the index is at or past the list's
            // end no viewer is reopened and the dialog just closes.
            DialogImageViewer dialogImageViewer = new DialogImageViewer();
            if(p<((ActivityMain)getActivity()).getListImage().size())
                dialogImageViewer.show(getFragmentManager(), "dialogImageViewer", p);
            dismiss();
        }
        else {
            ToastManager.getInstance().showToast(getActivity(),this.getString(R.string.deleteFailed),Toast.LENGTH_SHORT);
        }

    }

    private boolean deleteFile(File file) {
        // The media store row is deleted first by matching its DATA path in the external files
        // collection, then the file itself.
        String[] selectionArgs={ file.getAbsolutePath() };
        getActivity().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA+"=?",selectionArgs);
        if(file.exists()){
            Log.d(TAG, "deleteFile: file exists");
            file.delete();
        }
        // Success is judged by the file being gone, so a file already missing counts as deleted.
        return !file.exists();
    }

    private void openEditImageActivity(int p) {
        if(((ActivityMain)getActivity()).getListImage()==null)
            return;
        ((ActivityMain)getActivity()).selectedImage = ((ActivityMain)getActivity()).getListImage().get(p).getPath();
        if(((ActivityMain)getActivity()).selectedImage==null){
            dismiss();
            return;
        }
        // The flag in the shared Const class is set before the editor starts, and the path also
        // travels as the imagePath extra.
        Const.isStartActivityEdit=true;
        Intent intent=new Intent(getActivity(), ActivityEditImage.class);
        intent.putExtra("imagePath",((ActivityMain)getActivity()).getListImage().get(p).getPath());
        startActivity(intent);
    }


    private void showActionBarIntime(){
        // Cancelling the previous hide keeps at most one pending, so each call restarts the full
        // two-second interval.
        if(runnableHide!=null)
            handler.removeCallbacks(runnableHide);
        runnableHide=new Runnable() {
            @Override
            public void run() {
                layoutActionViewer.setVisibility(View.GONE);
            }
        };
        layoutActionViewer.setVisibility(View.VISIBLE);
        handler.postDelayed(runnableHide,time2DelayActionBar);
    }



    @Override
    public int getTheme() {
        // Gives the dialog a full-screen black theme with no title bar, which lets the pager fill
        // the screen.
        return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    }

}
