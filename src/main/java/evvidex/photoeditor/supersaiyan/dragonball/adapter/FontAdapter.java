/*
 * Backs a BaseAdapter list of font choices, one per LabeledChoice. Each row shows the fixed sample
 * text "Aa" in the typeface read from the asset named by the label, plus a check mark when
 * selected is true. setItems copies into the adapter's own list and calls notifyDataSetChanged.
 * getView reuses rows through a FontViewHolder kept in the row's tag.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.flags.LabeledChoice;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {
	
	private String tag = getClass().getSimpleName();

	private ArrayList<LabeledChoice> items;
	
	private Activity activity; 
	private LayoutInflater inflater;
	
	public FontAdapter(Activity context) {
		// The adapter owns this list, and setItems copies into it, so the caller's list can change
		// without affecting the rows shown.
		items = new ArrayList<LabeledChoice>();
		
		activity = context;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public LabeledChoice getItemAt(int position) {
		return items.get(position);
	}
	
	public void setItems(ArrayList<LabeledChoice> items) {
		try {
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Runs even when the copy fails. A null argument leaves the list cleared, so the widget
		// shows no rows.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids move when setItems changes the order.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontViewHolder viewHolder = null;
		
		if (convertView == null) {
			// Inflating with no parent drops the root's XML layout params, which is why the
			// InflateParams lint warning is suppressed.
			convertView = inflater.inflate(R.layout.row_item_text, null);
			
			viewHolder = new FontViewHolder();
			
			viewHolder.textView = (TextView) convertView.findViewById(R.id.txt_font_style);
			viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (FontViewHolder) convertView.getTag();
		}
		
		try {
			// Every row shows the same two letters, so the only thing that differs between rows is
			// the typeface.
			viewHolder.textView.setText("Aa");
			// createFromAsset reads the font file again on every bind, and nothing caches it here.
			// A label that names no asset makes it throw a RuntimeException, which is caught
			// below, and a reused row then keeps its old typeface.
			viewHolder.textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), items.get(position).label));
			// Both branches set visibility because a reused row may still carry the check mark
			// from an earlier item.
			if(items.get(position).selected) {
				viewHolder.selectedView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		return convertView;
	}
	
	public class FontViewHolder {
		TextView textView;
		ImageView selectedView;
	}
}
