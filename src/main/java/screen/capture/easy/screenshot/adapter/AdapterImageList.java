package screen.capture.easy.screenshot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.interfaceCollection.OnItemClickListener;
import screen.capture.easy.screenshot.model.Image;

public class AdapterImageList extends RecyclerView.Adapter<AdapterImageList.ViewHolder> {
    // Thumbnails fill one of the gallery's three columns and are square.
    private static final int COLUMNS = 3;
    private List<Image> listData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * Keeps the given list itself, not a copy: the gallery refills and removes from the same list.
     */
    public void setListData(List<Image> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public List<Image> getListData() {
        return listData;
    }

    public void setSelectedItem(int position, boolean selected) {
        listData.get(position).setSelected(selected);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        listData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_list, parent, false);
        int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        view.getLayoutParams().height = size;
        return new ViewHolder(view, size);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Image image = listData.get(position);
        Picasso.get().load(new File(image.getPath())).resize(holder.size, holder.size).centerCrop()
                .into(holder.imvThumbnail);
        holder.viewSelected.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imvThumbnail;
        final View viewSelected;
        final int size;

        ViewHolder(View itemView, int size) {
            super(itemView);
            this.size = size;
            imvThumbnail = itemView.findViewById(R.id.imvThumbnail);
            viewSelected = itemView.findViewById(R.id.viewSelected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while the list change is not yet laid out.
                    if (onItemClickListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(getBindingAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemLongClick(getBindingAdapterPosition());
                    }
                    return true;
                }
            });
        }
    }
}
