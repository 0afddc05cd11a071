/*
 * Supplies a RecyclerView with emoji images held in the app's assets. Each TextEntry's text is
 * used as a path relative to the assets folder. Every holder sizes its image as a square, so the
 * grid fits two across the screen. Glide does the loading at bind time, and taps go through
 * EmojiViewHolder to the one registered OnEmojiClickListener along with the adapter position.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.flags.TextEntry;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
    private List<TextEntry> emojis;
    private Context context;
    private OnEmojiClickListener listener;


    public EmojiAdapter(Activity context, ArrayList<TextEntry> emojis) {
        this.emojis = new ArrayList<TextEntry>();
        this.context = context;
        // The caller's list is kept without copying, so its size at each call sets the item count.
        this.emojis = emojis;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmojiHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        bindEmoji(holder, position);
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public void setOnItemClickListener(OnEmojiClickListener listener) {
        // Replaces any earlier listener; until one is set, taps are dropped.
        this.listener = listener;
    }

    public void bindEmoji(EmojiViewHolder holder, int position) {
        TextEntry emojiPath = emojis.get(position);
        System.out.println("emoji_path......................" + emojiPath.text);
        // Glide loads from the assets folder path built from the entry's text. Glide takes the
        // place of any request still pending on the same ImageView, so a recycled holder is not
        // left showing a late image from its old position.
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + emojiPath.text))
                .into(holder.imageView);
    }

    public EmojiViewHolder createEmojiHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false);
        return new EmojiViewHolder(view);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        /**
         * Worked out once per holder from the screen width, so it does not follow a change in
         * width until new holders are made.
         */
        private final int size;

        public EmojiViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            // Square cell sized for two columns across the screen width
            size = (context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3) / 2;
            // The layout params come from the inflated row. Changing width and height and then
            // setting them back is what makes the new square size take effect.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Worked example: a screen 1080 px wide with inline_padding at 16 px gives (1080 - 48)
            // / 2 = 516 px per side. Integer division drops any remainder.
            lp.height = size;
            lp.width = size;
            imageView.setLayoutParams(lp);
            view.setTag(view);
            view.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnEmojiClickListener {
        void onItemClick(View v, int position);
    }
}
