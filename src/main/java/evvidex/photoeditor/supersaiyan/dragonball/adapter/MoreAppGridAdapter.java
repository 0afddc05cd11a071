/*
 * Supplies a RecyclerView grid of other apps. Each cell shows a title and a square thumbnail from
 * an AppInfo, sized so four cells fit across the screen. At bind time the thumbnail comes from the
 * icon when the image string is empty, and from the image otherwise, loaded through Glide. Taps on
 * the cell, its title or its thumbnail go through MoreAppGridViewHolder to the one registered
 * OnMoreAppGridClickListener along with the adapter position. The app list is kept by reference,
 * not copied.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import evvidex.photoeditor.supersaiyan.dragonball.Idea.AppInfo;
import evvidex.photoeditor.supersaiyan.dragonball.R;

import java.util.List;

public class MoreAppGridAdapter extends RecyclerView.Adapter<MoreAppGridAdapter.MoreAppGridViewHolder> {

    private List<AppInfo> apps ;
    private Context context;
    private OnMoreAppGridClickListener listener;

    public MoreAppGridAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        // Stored without copying, so the item count follows whatever the caller's list holds at
        // that moment.
        this.apps = apps;
    }

    @Override
    public MoreAppGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreAppGridHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppGridViewHolder holder, int position) {
        bindMoreAppGrid(holder, position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setOnItemClickListener(OnMoreAppGridClickListener listener) {
        // Only one listener is kept. Setting a new one replaces the old, and with none set, taps
        // are ignored.
        this.listener = listener;
    }

    public void bindMoreAppGrid(MoreAppGridViewHolder holder, final int position) {
        AppInfo app = apps.get(position);
        holder.titleView.setText(app.getTitle());
        String image = app.getImage();
        try {
            // Empty picks the icon. A null image makes equals throw, which sends control to the
            // catch below instead.
            if (image.equals("")) {
                Glide.with(context)
                        .load(app.getIcon())
                        .into( holder.thumbnailView);
            } else {
                // Glide replaces any request still pending on this ImageView, so fast scrolling
                // does not leave stale thumbnails in reused cells.
                Glide.with(context)
                        .load(app.getImage())
                        .into( holder.thumbnailView);
            }
        }
        catch (Exception ex) {
            // The exception is printed, and then the load falls back to the image value no matter
            // what it holds.
            System.out.println("" + ex.toString());
            Glide.with(context)
                    .load(app.getImage())
                    .into( holder.thumbnailView);
        }
    }

    public MoreAppGridViewHolder createMoreAppGridHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppGridViewHolder(view);
    }

    public interface OnMoreAppGridClickListener {
        void onItemClick(View v, int position);
    }

    public class MoreAppGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView thumbnailView;
        /**
         * Worked out once per holder from the screen width, so later width changes apply only to
         * holders made after them.
         */
        private final int size;

        public MoreAppGridViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            // Square thumbnail sized for four columns across the screen width
            size = (context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4) / 4;
            // The cell's layout params are changed and then set back, because only setLayoutParams
            // makes the thumbnail take the new square size.
            ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
            lp.height = size;
            lp.width = size;
            thumbnailView.setLayoutParams(lp);
            view.setTag(view);
            // The cell and both children register the same handler, because a child that takes a
            // tap would otherwise keep it from the cell.
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
