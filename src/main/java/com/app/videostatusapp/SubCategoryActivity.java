/*
 * Shows a two-column grid of sub-category menu items for the category id and name passed in the
 * launching intent. onCreate reads the extras, and init sets up the toolbar, grid and adapter,
 * then starts the first request through checkConnections; the retry button takes the same path.
 * subCategoryCall builds a signed JSON payload, encodes it, and enqueues a Retrofit call.
 * HomeCallback then either appends the returned items to the list behind the adapter or shows the
 * error layout with a message and icon. The progress bar is shown when a request starts and hidden
 * on every outcome.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.videostatusapp.adapter.AdapterSubCategories;
import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.model.Menuitem;
import com.app.videostatusapp.utility.MyLinearLayoutManager;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.myapp.video.apps.videostatus.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubCategoryActivity extends AppCompatActivity {
    /** A Recycler View to show responses */
    private RecyclerView recyclerViewCategories;
    private Toolbar toolbar;
    /**
     * Passed to the adapter at construction and only ever appended to, never cleared, so each
     * successful response adds to what is already in the grid.
     */
    private ArrayList<Menuitem> list = new ArrayList<>();
    private AdapterSubCategories adapterSubCategories;
    private RecyclerView.LayoutManager mLayoutManager;
    private APIInterface apiInterface;
    /**
     * Both stay empty when the intent carries no extras, giving a blank title and a request with
     * an empty id.
     */
    private String subcat_id = "", subcat_name = "";
    private Activity mActivity;
    private Context mContext;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private View layoutError;
    private ImageView imgError;
    private TextView txtMessage;
    private Button btnErrorRetry;
    private ProgressBar progress_cat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_layout);
        mContext = getApplicationContext();
        mActivity = SubCategoryActivity.this;
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());
        // Endpoints declared on APIInterface are resolved relative to this base URL.
        apiInterface = APIClient.getClient("http://api.example/api2/").create(APIInterface.class);

        // getString with a default returns that default for a missing or null value, so both
        // fields are never null after this block.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subcat_id = extras.getString("subcat_id", "");
            subcat_name = extras.getString("subcat_name", "");
        }
        init();

    }

    /**
     * init Objects
     **/
    private void init() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // subcat_name is non-null here, so toUpperCase cannot fail; an empty name gives an empty
        // title.
        getSupportActionBar().setTitle("" + subcat_name.toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerViewCategories = findViewById(R.id.recyclerViewCategories);
        layoutError = findViewById(R.id.layoutError);
        txtMessage = findViewById(R.id.txtMessage);
        imgError = findViewById(R.id.imgError);
        btnErrorRetry = findViewById(R.id.btnErrorRetry);
        progress_cat = findViewById(R.id.progress_cat);

        mLayoutManager = new MyLinearLayoutManager(mActivity);
        // Two columns per row; the span lookup below decides which items take both.
        GridLayoutManager mLayoutManagerG = new GridLayoutManager(mActivity, 2);
        recyclerViewCategories.setLayoutManager(mLayoutManagerG);
        // The lookup reads adapterSubCategories, which is assigned only after this; it works
        // because spans are queried during layout, after the adapter is set. A position of view
        // type 2 returns 2 and fills the row; type 1 returns 1 and fills half.
        mLayoutManagerG.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //items of view type 2 and 3 take the whole width
                return (adapterSubCategories.getItemViewType(position) == 2 || adapterSubCategories.getItemViewType(position) == 3) ? 2 : 1;
            }
        });

        adapterSubCategories = new AdapterSubCategories(mContext, list);
        recyclerViewCategories.setAdapter(adapterSubCategories);

        // Runs after the adapter is attached so the response callback has something to notify.
        checkConnections();

        // Retry repeats the connectivity check and request; items from an earlier success are kept
        // because the list is not cleared.
        btnErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnections();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /** check internet connection */
    private void checkConnections() {
        // When offline no request is made; the error layout is shown with the no-wifi icon
        // instead.
        if (Utility.isNetworkAvailable(mContext)) {
            subCategoryCall(subcat_id);
        } else {
            txtMessage.setText("No internet connectivity");
            imgError.setImageResource(R.drawable.ic_no_wifi);
            progress_cat.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        }
    }

    /** Requests the sub category menu */
    private void subCategoryCall(String cat_id) {
        // Error layout hidden and spinner shown before the call, so a retry starts from a clean
        // loading state.
        layoutError.setVisibility(View.GONE);
        progress_cat.setVisibility(View.VISIBLE);
        String encryptedData = null;
        // A fresh salt is made per request and the sign is derived from a fixed prefix plus that
        // salt; both go into the payload.
        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);
        try {
            JSONObject data = new JSONObject();
            JSONObject item = new JSONObject();

            item.put("sign", sign);
            item.put("salt", salt);
            item.put("package", URLPath.getPackageName());
            item.put("id", cat_id);

            // language_ids is sent only when a non-empty language preference is stored; otherwise
            // the key is left out.
            if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, "").equals("")) {
                item.put("language_ids", sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, ""));
            }

            data.put("home", item);
            String dataToSend = data.toString();
            // The payload {"home": {...}} is encoded with Base64 and then URL-encoded so it travels
            // as one string parameter.
            encryptedData = Base64.encode(dataToSend);
            encryptedData = URLEncoder.encode(encryptedData);
        } catch (Exception ex) {
            Log.e("SubCategoryActivity", "" + ex.getMessage());
            // When building the payload throws, the request is still enqueued, with null data.
            encryptedData = null;
        }
        Call<Home> call = apiInterface.doGetSubcategoryMenu(encryptedData);
        // enqueue runs the request in the background and Retrofit delivers HomeCallback on the
        // main thread, so it may touch views directly.
        call.enqueue(new HomeCallback());
    }

    /** class to call back subCat menu response */
    class HomeCallback implements Callback<Home> {

        @Override
        public void onResponse(Call<Home> call, Response<Home> response) {
            // An empty or missing item list on success leaves the grid as it was without showing
            // an error.
            if (response.body() != null &&
                    response.body().getStatus() != null &&
                    response.body().getStatus().equals("success")) {
                if (response.body().getData() != null &&
                        response.body().getData().getMenuitem() != null &&
                        response.body().getData().getMenuitem().size() > 0) {
                    // Appending then calling notifyDataSetChanged refreshes the whole grid,
                    // including the span lookup for new positions.
                    list.addAll(response.body().getData().getMenuitem());
                    adapterSubCategories.notifyDataSetChanged();
                }
                progress_cat.setVisibility(View.GONE);
            } else {
                // Reached for a non-success status or a missing body; the message comes from the
                // body when there is one.
                layoutError.setVisibility(View.VISIBLE);
                // An HTTP error status comes without a body.
                txtMessage.setText(response.body() != null ? "" + response.body().getMessage() : "Server not responding");
                imgError.setImageResource(R.drawable.ic_server);
                progress_cat.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<Home> call, Throwable t) {
            // The message is chosen by checking connectivity again at failure time: online means
            // the server failed, offline means the network did.
            layoutError.setVisibility(View.VISIBLE);
            if (Utility.isNetworkAvailable(mContext)) {
                txtMessage.setText("Server not responding");
                imgError.setImageResource(R.drawable.ic_server);
            } else {
                txtMessage.setText("No internet connectivity");
                imgError.setImageResource(R.drawable.ic_no_wifi);
            }
            progress_cat.setVisibility(View.GONE);
        }
    }
}
