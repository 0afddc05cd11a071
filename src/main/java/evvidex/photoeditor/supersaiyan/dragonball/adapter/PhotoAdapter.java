/*
 * Supplies a RecyclerView with photos taken from a list of path or URI strings that the adapter
 * owns. setPhotos replaces that list and calls notifyDataSetChanged. Glide loads each entry at
 * bind time with a default placeholder. No click handling is wired here.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import evvidex.photoeditor.supersaiyan.dragonball.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private List<String> photos;
    private Context context;

    public PhotoAdapter(Context context) {
        // The adapter starts empty and owns this list, so rows appear only after setPhotos copies
        // entries into it.
        this.photos = new ArrayList<String>();
        this.context = context;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        // Glide shows the placeholder while the load runs and cancels any earlier request on the
        // recycled ImageView, so an old photo is not left in view.
        Glide.with(context)
                .load(photos.get(position))
                .placeholder(R.drawable.app_image_default).into(holder.photoView);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setPhotos(ArrayList<String> photos){
        // The list is cleared first and then filled, so after the call it holds exactly the new
        // entries. A null argument makes addAll throw after the clear, which leaves the list empty
        // and skips the notify.
        this.photos.clear();
        this.photos.addAll(photos);
        // Without this call the RecyclerView would keep its old count and rows until something
        // else redrew it.
        notifyDataSetChanged();
    }


    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;

        public PhotoViewHolder(View view) {
            super(view);
            // The holder looks up the ImageView once, so rebinding does not repeat the
            // findViewById search.
            photoView = (ImageView) view.findViewById(R.id.img);
        }
    }

}
