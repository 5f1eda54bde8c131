package screen.capture.easy.screenshot.util.EditorImage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditManager {
    private final Context context;
    private final RelativeLayout parentView;
    private final View deleteView;
    private final BrushingView brushingView;
    // The added text views, oldest first, so undo removes the last one.
    private final List<View> addedViews = new ArrayList<>();

    private PhotoEditManager(PhotoEditorSDKBuilder builder) {
        context = builder.context;
        parentView = builder.parentView;
        deleteView = builder.deleteView;
        brushingView = builder.brushingView;
    }

    public void setBrushColor(int color) {
        brushingView.setBrushColor(color);
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brushingView.setBrushDrawingMode(brushDrawingMode);
    }

    public void setBrushSize(float size) {
        brushingView.setBrushSize(size);
    }

    public void addText(String text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(24);
        // parentView is as wide as the picture and is saved as drawn: a longer text wraps instead
        // of widening it.
        textView.setMaxWidth(parentView.getWidth());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        deleteView.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setX(v.getX() + event.getRawX() - lastX);
                        v.setY(v.getY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Released with the finger over the delete area: the text goes.
                        if (isOverDeleteView(event.getRawX(), event.getRawY())) {
                            parentView.removeView(v);
                            addedViews.remove(v);
                        }
                        deleteView.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        deleteView.setVisibility(View.INVISIBLE);
                        break;
                }
                return true;
            }
        });
        parentView.addView(textView, params);
        addedViews.add(textView);
    }

    private boolean isOverDeleteView(float x, float y) {
        int[] location = new int[2];
        deleteView.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + deleteView.getWidth()
                && y >= location[1] && y < location[1] + deleteView.getHeight();
    }

    public void clearAllImageAndTextViews() {
        for (View view : addedViews) {
            parentView.removeView(view);
        }
        addedViews.clear();
    }

    public void clearBrushAllViews() {
        brushingView.clearAll();
    }

    // Removes the last added text view, or else the last brush stroke.
    public void viewUndo() {
        if (!addedViews.isEmpty()) {
            parentView.removeView(addedViews.remove(addedViews.size() - 1));
        } else {
            brushingView.undo();
        }
    }

    public static class PhotoEditorSDKBuilder {
        private final Context context;
        private RelativeLayout parentView;
        private View deleteView;
        private BrushingView brushingView;

        public PhotoEditorSDKBuilder(Context context) {
            this.context = context;
        }

        public PhotoEditorSDKBuilder parentView(RelativeLayout parentView) {
            this.parentView = parentView;
            return this;
        }

        // The picture stays as laid out in parentView; text and strokes are drawn over it, so the
        // manager keeps no reference to it.
        public PhotoEditorSDKBuilder childView(ImageView imageView) {
            return this;
        }

        public PhotoEditorSDKBuilder deleteView(View deleteView) {
            this.deleteView = deleteView;
            return this;
        }

        public PhotoEditorSDKBuilder brushDrawingView(BrushingView brushingView) {
            this.brushingView = brushingView;
            return this;
        }

        public PhotoEditManager buildPhotoEditorSDK() {
            return new PhotoEditManager(this);
        }
    }
}
