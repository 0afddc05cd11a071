/*
 * Exit screen that offers a grid of other apps fetched as JSON, plus yes and no buttons. onCreate
 * builds a three-column grid and, when a network is available, calls fetchMoreApps. That method
 * fills appList from the response and then calls setupAdapter. The adapter and onItemClick share
 * appList, so a tapped position indexes the same list the grid shows. Back is ignored, so the user
 * leaves only through yes (finish) or no (open SplashActivity).
 */
package evvidex.photoeditor.supersaiyan.dragonball.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import evvidex.photoeditor.supersaiyan.dragonball.R;
import evvidex.photoeditor.supersaiyan.dragonball.adapter.MoreAppGridAdapter;
import evvidex.photoeditor.supersaiyan.dragonball.Idea.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppGridAdapter.OnMoreAppGridClickListener {

    public MoreAppGridAdapter adapter;
    TextView yesButton, noButton;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new list at each fetch; the response handler appends to it before the
     * adapter is created.
     */
    private ArrayList<AppInfo> appList;
    /**
     * Null until fetchMoreApps runs, which is the case when no network was found.
     */
    private RequestQueue requestQueue;

    private void fetchMoreApps() {
        appList = new ArrayList<>();

        // The list URL comes from a stored preference and falls back to a built-in default when
        // none is stored.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, AppUtils.getPreference(this, AppConstants.PREF_EXIT_APPS_URL, "https://apps.example/moreapps/list.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            System.out.println("response -->  " + response);
                            JSONObject object = new JSONObject(response);
                            // optJSONArray returns null when the key is missing; length() then
                            // throws, the catch below prints the error, and the grid is left
                            // without an adapter.
                            JSONArray jsonArray = object.optJSONArray("WildPhotoEditor");
                            System.out.println("jsonArray -->  " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject app = jsonArray.getJSONObject(i);
                                // optString gives an empty string for any missing field, so an
                                // entry still gets added with blanks.
                                appList.add(new AppInfo(app.optString("name"), app.optString("logo"), app.optString("package"), app.optString("image")));
                            }
                            setupAdapter();
                        } catch (final Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };
        // Sets a 60 000 ms initial timeout and one retry, with a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // A new queue per fetch, kept so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Called only after parsing succeeds, so the grid never shows a partly filled list.
     */
    private void setupAdapter() {
        adapter = new MoreAppGridAdapter(activity, appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(ExitMoreApp.this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Builds a view intent for the store's details page of that package.
        String appId = appList.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNo:
                // Opens SplashActivity without finishing this screen.
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                return;
            case R.id.tvYes:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Each horizontal edge gets half the inline padding, alongside the spacing decoration
        // added above.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        if (AppUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
        } else {
            // The grid stays empty, and no request or queue is created.
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The queue's dispatcher threads end with the screen that started them.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
