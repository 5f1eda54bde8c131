/*
 * Pager adapter that shows one full-screen image per entry of a list, loading each file with
 * Picasso scaled to the display size and reporting page taps to an optional listener. Each page's
 * view is itself the key object returned to the ViewPager, which is why isViewFromObject compares
 * against the view and destroyItem removes it.
 */
package screen.capture.easy.screenshot.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.interfaceCollection.OnItemClickListener;
import screen.capture.easy.screenshot.model.Image;

public class AdapterImageViewPager extends PagerAdapter {
    private Context context;
    private List<Image> listImage;
    private int width,height;
    private OnItemClickListener onItemClickListener;

    public AdapterImageViewPager(Context context, List<Image> listImage) {
        this.context = context;
        this.listImage = listImage;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height= displayMetrics.heightPixels;
        width   = displayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return listImage==null ? 0 : listImage.size();
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);

    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default result treats every existing page as unchanged, so notifyDataSetChanged
        // updates the count but does not rebuild pages already created.
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final View view= LayoutInflater.from(context).inflate(R.layout.image_viewer_item,container,false);
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after pages exist still gets the
                // tap; position is the index this page was built for.
                if(onItemClickListener!=null)
                    onItemClickListener.onItemClick(position);
            }
        });
        Image image=listImage.get(position);
        // NO_CACHE skips Picasso's memory cache for both lookup and storage. centerInside keeps
        // the aspect ratio within the screen box: a 2160x3000 file on a 1080x2340 screen scales by
        // min(0.5, 0.78) = 0.5 to 1080x1500.
        Picasso.get().load(new File(image.getPath())).memoryPolicy(MemoryPolicy.NO_CACHE).resize(width,height).centerInside().into(((ImageView)view.findViewById(R.id.imvItemScreenshot)));
        view.setTag(position);
        return view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
