/*
 * Lets the user type a text and preview it in a font from the assets and one of eight colours;
 * Done turns the text into a transparent PNG. Fonts and colours are kept in two lists of flag
 * objects. A tap marks exactly one entry as selected, passes the list back to its adapter, and
 * updates both the preview and the typeface or colour used for rendering. Empty input closes the
 * screen without setting a result.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.Logger;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.ColorAdapter;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.FontAdapter;
import evvidex.photoeditor.supersaiyan.dragonball.flags.LabeledChoice;
import evvidex.photoeditor.supersaiyan.dragonball.flags.LabeledFlag;

import java.util.ArrayList;

/**
 * Text sticker: type a text, pick a font of the assets folder "fonts" and a colour; Done renders
 * the text to a PNG and returns its path as "text_path".
 */
public class TextActivity extends BaseActivity {

    private static final String FONT_FOLDER = "fonts";
    /**
     * Each entry goes to Color.parseColor when picked, so it must be a #RRGGBB or #AARRGGBB
     * string.
     */
    private static final String[] COLORS = {"#FFFFFF", "#000000", "#FF0000", "#FFEB3B", "#4CAF50",
            "#2196F3", "#9C27B0", "#FF9800"};

    private EditText textInput;
    private TextView preview;
    private final ArrayList<LabeledChoice> fonts = new ArrayList<LabeledChoice>();
    private final ArrayList<LabeledFlag> colors = new ArrayList<LabeledFlag>();
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Defaults used when nothing is picked: the system font and white, the same as the first
     * colour in COLORS.
     */
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = (EditText) findViewById(R.id.edt_text);
        preview = (TextView) findViewById(R.id.txt_preview);

        try {
            // Each asset name becomes an asset-relative path such as fonts/x.ttf, which selectFont
            // later loads. Any exception is logged and keeps the fonts added up to that point.
            for (String name : getAssets().list(FONT_FOLDER)) {
                fonts.add(new LabeledChoice(FONT_FOLDER + "/" + name, false));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        for (String color : COLORS) {
            colors.add(new LabeledFlag(color, false));
        }

        fontAdapter = new FontAdapter(this);
        // Gets the same list that selectFont later changes and passes in again.
        fontAdapter.setItems(fonts);
        ListView fontList = (ListView) findViewById(R.id.lst_fonts);
        fontList.setAdapter(fontAdapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFont(position);
            }
        });

        colorAdapter = new ColorAdapter(this);
        colorAdapter.setItems(colors);
        // Cast to AbsListView rather than ListView, so the colour layout may use a grid or a list.
        AbsListView colorList = (AbsListView) findViewById(R.id.lst_colors);
        colorList.setAdapter(colorAdapter);
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position);
            }
        });

        ((Button) findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void selectFont(int position) {
        for (int i = 0; i < fonts.size(); i++) {
            // Exactly one flag ends up true, at position; tapping the same row again leaves it
            // selected.
            fonts.get(i).selected = i == position;
        }
        fontAdapter.setItems(fonts);
        // The label holds the asset path built in onCreate, so it goes straight to
        // createFromAsset; the font is loaded again on every tap.
        typeface = Typeface.createFromAsset(getAssets(), fonts.get(position).label);
        preview.setTypeface(typeface);
    }

    private void selectColor(int position) {
        for (int i = 0; i < colors.size(); i++) {
            colors.get(i).selected = i == position;
        }
        colorAdapter.setItems(colors);
        // For example, tapping position 2 parses "#FF0000" to opaque red, which the preview uses
        // now and done uses later.
        textColor = Color.parseColor(colors.get(position).label);
        preview.setTextColor(textColor);
    }

    /** Renders the text on a transparent background and returns the PNG's path. */
    private void done() {
        // Trimming means text made only of spaces counts as empty. The screen then finishes
        // without setResult, so the caller gets the default cancel result.
        String text = textInput.getText().toString().trim();
        if (text.length() == 0) {
            finish();
            return;
        }
        // An off-screen TextView that is never attached to a window, set up with the chosen font
        // and colour at 48sp.
        TextView label = new TextView(this);
        label.setText(text);
        label.setTypeface(typeface);
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        label.setBackgroundColor(Color.TRANSPARENT);
        // UNSPECIFIED lets the view take the natural size of its text, and layout applies that
        // size. getBitmapFromView needs this, because it returns null for a view with zero width
        // or height.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(unspecified, unspecified);
        label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
        Bitmap bitmap = AppUtils.getBitmapFromView(label);
        // The current time in milliseconds makes each file name unique. A null bitmap skips saving
        // and takes the same failure path as a failed write.
        String path = bitmap == null ? null : AppUtils.saveBitmap(this, bitmap, "text_" + System.currentTimeMillis(), 100, "png");
        // On failure the screen stays open and shows a toast, so the user can try again.
        if (path == null) {
            messageHelper.showToast(this, getString(R.string.failed_to_save));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("text_path", path));
        finish();
    }
}
