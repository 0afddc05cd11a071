/*
 * Supplies a RecyclerView with brush thumbnails, one per path string, and draws each through the
 * Universal Image Loader instance it is given. onCreateViewHolder inflates a row, and
 * onBindViewHolder clears the row's image before the loader displays that position's path. A tap
 * on the row or on its image goes through BrushViewHolder to the single listener set by
 * setOnItemClickListener, along with the adapter position. The list given to the constructor is
 * kept as is, not copied, so later changes to it show only after the caller notifies the adapter.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
    private List<String> brushes;
    private Context context;
    private OnBrushClickListener listener;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> brushes, ImageLoader imageLoader) {
        this.brushes = new ArrayList<>();
        this.context = context;
        this.brushes = brushes;
        this.imageLoader = imageLoader;
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrushHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        bindBrush(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count reads the caller's list directly, so each bind sees that list's current size.
        return brushes.size();
    }

    /**
     * Holds one listener at a time; each call replaces the one before. Until a listener is set,
     * taps are ignored.
     */
    public void setOnItemClickListener(OnBrushClickListener listener) {
        this.listener = listener;
    }

    public void bindBrush(BrushViewHolder holder, int position) {
        String brushPath = brushes.get(position);
        System.out.println("emoji_path......................" + brushPath);
        try {
            // Both resets wipe the bitmap a recycled holder showed for an earlier position, so
            // that image is not left on screen while the loader fetches the new one.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // The loader fetches and decodes the image by itself and sets it on the ImageView when
            // done, so this call returns before the image appears.
            imageLoader.displayImage(brushes.get(position), holder.imageView);
        } catch (Exception e) {
            // When it fails, the exception is logged and the row stays blank instead of stopping
            // the list from drawing.
            Logger.logException(e);
        }
    }

    public BrushViewHolder createBrushHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_brush, parent, false);
        return new BrushViewHolder(view);
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public BrushViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_main_gallery);
            view.setTag(view);
            // The row and the image view both register the same handler, because the image takes
            // touches inside its own bounds and would otherwise keep the row from seeing them.
            view.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being removed
            // or re-laid out, and that value goes to the listener unchanged.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnBrushClickListener {
        void onItemClick(View v, int position);
    }
}
