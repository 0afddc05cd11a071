/*
 * Supplies a RecyclerView with effect thumbnails, one per LabeledOption. The label names a
 * drawable resource, and the selected field shows or hides a check overlay. onBindViewHolder
 * resolves the drawable by name at bind time and sets the overlay. Taps go through
 * EffectViewHolder to the one registered OnEffectClickListener along with the adapter position.
 * The list is kept by reference, so a caller that flips selected flags must notify the adapter for
 * the overlay to change.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.flags.LabeledOption;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private List<LabeledOption> effects;
    private Context context;
    private OnEffectClickListener listener;


    public EffectAdapter(MagicActivity context, ArrayList<LabeledOption> effects) {
        this.effects = new ArrayList<LabeledOption>();
        this.context = context;
        // Later changes the caller makes to this same list object are read at bind time.
        this.effects = effects;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        bindEffect(holder, position);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * One listener at a time; a null or unset listener means taps do nothing.
     */
    public void setOnItemClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        LabeledOption effect = effects.get(position);
        System.out.println("emoji_path......................" + effect.toString());
        try {
            // Clearing both the resource and the bitmap keeps a recycled holder from briefly
            // showing the effect of its earlier position.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // getIdentifier finds a drawable id by its resource name in this package. If no
            // drawable has that name it returns 0, and setImageResource(0) leaves the image empty
            // instead of throwing.
            holder.imageView.setImageResource(context.getResources().
                    getIdentifier(effects.get(position).label, "drawable", context.getPackageName()));
            // Both branches set visibility because recycled holders keep whatever overlay state
            // they last had.
            if(effects.get(position).selected) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure here is logged, and the row keeps whatever this bind set before the error.
            Logger.logException(e);
        }
    }

    public EffectViewHolder createEffectHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ImageView selectedView;


        public EffectViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_main_gallery);
            selectedView = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(view);
            view.setOnClickListener(this);
            // The image registers too, since it consumes taps inside its bounds before the row can
            // see them.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) during a layout change, and the
            // listener gets that value as is.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnEffectClickListener {
        void onItemClick(View v, int position);
    }
}
