/*
 * Backs a BaseAdapter list or grid with colour swatches, one per LabeledFlag. Each flag's label is
 * parsed as a colour string, and its selected field shows or hides a check mark. setItems copies
 * the given flags into the adapter's own list and calls notifyDataSetChanged so the widget draws
 * again. getView reuses rows by keeping a ColorViewHolder in each row's tag.
 */
package evvidex.photoeditor.supersaiyan.dragonball.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.flags.LabeledFlag;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {
	
	private String tag = getClass().getSimpleName();

	private ArrayList<LabeledFlag> items;
	
	private Activity activity; 
	private LayoutInflater inflater;
	
	public ColorAdapter(Activity context) {
		// The adapter owns this list, and setItems only copies into it, so changes to a list the
		// caller passed earlier don't reach the display until setItems runs again.
		items = new ArrayList<LabeledFlag>();
		
		activity = context;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public LabeledFlag getItemAt(int position) {
		return items.get(position);
	}
	
	public void setItems(ArrayList<LabeledFlag> items) {
		try {
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception e) {
			Logger.logException(e);
		}
		// This runs even when the copy failed. For example, a null argument clears the list, then
		// addAll throws and the error is logged, so the widget redraws with zero swatches.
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
		// The position serves as the id, so ids are not stable when setItems reorders the flags.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorViewHolder viewHolder = null;
		
		if (convertView == null) {
			// The row is inflated with no parent, so the root layout params in the XML are
			// dropped; the annotation above silences the lint warning about this.
			convertView = inflater.inflate(R.layout.row_item_color, null);
			
			viewHolder = new ColorViewHolder();
			
			viewHolder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
			viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(viewHolder);
			
		} else {
			// A reused row already holds its holder in its tag from when it was first inflated, so
			// no lookups are repeated.
			viewHolder = (ColorViewHolder) convertView.getTag();
		}
		
		try {
			// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". For any other label
			// it throws IllegalArgumentException, which is caught below, and a reused row then
			// keeps the colour from its earlier position.
			viewHolder.colorView.setBackgroundColor(Color.parseColor(items.get(position).label));
			if(items.get(position).selected) {
				// Visibility is set in both branches because a reused row may still show the check
				// mark from a selected item it held before.
				viewHolder.selectedView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		return convertView;
	}
	
	public class ColorViewHolder {
		ImageView colorView;
		ImageView selectedView;
	}
}
