/*
 * Supplies a RecyclerView with rows for other apps, each showing a title and a thumbnail taken
 * from an AppInfo. At bind time the thumbnail source is picked: the icon when the image string is
 * empty, otherwise the image. Glide loads whichever one is chosen. Taps on the row, the title or
 * the thumbnail all go through MoreAppViewHolder to the one registered OnMoreAppClickListener
 * along with the adapter position.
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

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MoreAppViewHolder> {

    private List<AppInfo> apps ;
    private Context context;
    private OnMoreAppClickListener listener;

    public MoreAppAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        // The list is stored as given, not copied, so the caller's later edits show once the
        // adapter is notified.
        this.apps = apps;
    }

    @Override
    public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreAppHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppViewHolder holder, int position) {
        bindMoreApp(holder, position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setOnItemClickListener(OnMoreAppClickListener listener) {
        // Replaces any earlier listener; without one, taps do nothing.
        this.listener = listener;
    }

    public void bindMoreApp(MoreAppViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.titleView.setText(app.getTitle());
        String image = app.getImage();
        try {
            // An empty image string picks the icon. A null image makes equals throw a
            // NullPointerException, and control moves to the catch below.
            if (image.equals("")) {
                Glide.with(context)
                        .load(app.getIcon())
                        .into( holder.thumbnailView);
            } else {
                // Glide cancels any earlier request on this ImageView, so a recycled row shows
                // only the app now bound to it.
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

    public MoreAppViewHolder createMoreAppHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);
        return new MoreAppViewHolder(view);
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnailView;
        public TextView titleView;

        public MoreAppViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            view.setTag(view);
            // The row, the title and the thumbnail all share one handler, since a child that takes
            // a tap would otherwise hide it from the row.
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

    public interface OnMoreAppClickListener {
        void onItemClick(View v, int position);
    }
}
