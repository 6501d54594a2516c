/*
 * Lets the user pick content languages from a list cached in shared preferences, then reports the
 * choice to the server and moves on to MainActivity. onCreate builds the toolbar and list.
 * setAdapter then fills languageList from the cached LANGUAGE_ARRAY JSON and pre-selects rows
 * whose ids appear in the stored comma-separated LANGUAGE_IDS. Pressing done turns the adapter's
 * selected positions back into an id string, saves it and posts it through setUserLanguageCall. On
 * a success reply, getMenuDataCall refreshes the cached menu in the background while MainActivity
 * starts and this screen finishes.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.app.videostatusapp.adapter.SelectLanguageAdapter;
import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.model.Language;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.video.apps.videostatus.R;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectlanguageActivity extends AppCompatActivity{
    private Activity activity;
    private Context context;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SelectLanguageAdapter selectLanguageAdapter;
    private Toolbar toolbar;
    private Button btn_done;
    /**
     * Backs the adapter. The same list instance is handed to SelectLanguageAdapter, so it is
     * filled in place with addAll and then notifyDataSetChanged rather than being replaced.
     */
    private List<Language> languageList;
    /**
     * Ids saved on an earlier visit, read once in onCreate. They only restore the initial
     * selection and are not updated as the user toggles rows.
     */
    private String language_ids = "";
    private APIInterface apiInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_language_activity);

        context = getApplicationContext();
        activity = SelectlanguageActivity.this;

        apiInterface = APIClient.getClient("https://api.example/api2/").create(APIInterface.class);

        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        language_ids = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, "");

        languageList = new ArrayList<Language>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Language");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        btn_done = (Button) findViewById(R.id.btn_done);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_selectlanguage);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the still-empty list here. setAdapter has to run after this line
        // because it notifies this adapter and toggles selection on it.
        selectLanguageAdapter = new SelectLanguageAdapter(languageList, activity, context);
        recyclerView.setAdapter(selectLanguageAdapter);

        setAdapter();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguageIds();
            }
        });
    }

    /**
     * Reads the languages cached under LANGUAGE_ARRAY; when the key is missing or empty, the list
     * stays empty and no rows appear. Selection is restored only after the rows exist, because
     * toggleSelection works by position.
     */
    private void setAdapter() {
        Gson gson = new Gson();
        String json = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_ARRAY, "");
        if (json != null && !json.equals("")) {
            // A subclass of TypeToken keeps the generic List<Language> type at runtime, so Gson
            // builds Language objects instead of generic maps.
            Type type = new SelectlanguageActivity.LanguageListTypeToken().getType();
            languageList.addAll((List<Language>) gson.fromJson(json, type));
        }
        selectLanguageAdapter.notifyDataSetChanged();

        setSelectedLanguage();
    }

    /**
     * Marks each row whose id appears in language_ids. For example, stored ids "2,5" over rows
     * with ids 1, 2 and 5 toggle positions 1 and 2. A duplicated id in the stored string calls
     * toggleSelection twice for the same row.
     */
    private void setSelectedLanguage() {
        for (int i = 0; i < languageList.size(); i++) {
            String[] temp = language_ids.split(",");
            for (String y : temp) {
                if (y.equals(languageList.get(i).getId())) {
                    selectLanguageAdapter.toggleSelection(i);
                }
            }
        }
    }

    /**
     * Builds the id string from the adapter's selected positions, walking them from last to first,
     * so ids come out in reverse of the order the adapter returns them. The counter j, not i,
     * decides the separator: the id appended when j equals the selected count minus one gets no
     * trailing comma. For example, positions [0, 2] over rows with ids 1, 2 and 5 give "5,1".
     */
    private void saveLanguageIds() {
        String language_id = "";
        if (selectLanguageAdapter.getSelectedItemCount() != 0) {
            int j = 0;
            List<Integer> selectedItemPositions =
                    selectLanguageAdapter.getSelectedItems();
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                int index = selectedItemPositions.get(i);
                if (j == selectLanguageAdapter.getSelectedItemCount() - 1) {
                    language_id = language_id + languageList.get(index).getId();
                } else {
                    language_id = language_id + languageList.get(index).getId() + ",";
                }
                j++;
            }
            Log.e("Language_Id :- ", "" + language_id);
            // Stored before any network call, so the new choice is kept locally even when the
            // device is offline or the request later fails.
            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.LANGUAGE_IDS, language_id);
        }
        // With nothing selected, the empty string is stored and sent without a connectivity check.
        // A non-empty choice is sent only when URLPath reports a connection; otherwise a toast is
        // shown and the screen stays open.
        if (language_id == null || language_id.equals("")) {
            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.LANGUAGE_IDS, "");

            setUserLanguageCall("");

        } else {
            if (URLPath.isConnectedToInternet(context)) {
              setUserLanguageCall(language_id);
            } else {
                Toast.makeText(context, "No internet connection please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the chosen ids in a payload wrapped under "home". The payload is Base64-encoded and
     * then URL-encoded. A fresh salt is drawn on each call and the sign is derived from
     * "videostatus" plus that salt.
     */
    private void setUserLanguageCall(String language_ids1){

        // Non-cancelable, so done cannot be pressed again while the request runs; both callbacks
        // dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String android_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String saltkey = URLPath.salt();
        String signkey = URLPath.pass("videostatus"+saltkey);
        String response = null;
        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", signkey);
            jsonObject.put("salt", saltkey);
            jsonObject.put("language_ids", language_ids1);
            jsonObject.put("package", URLPath.getPackageName());
            jsonObject.put("udid", android_id);
            jsonObject.put("mobile_type", "0");
            jsonObject.put("version", "1.0.2");
            jsonObject1.put("home", jsonObject);
            String base64 = Base64.encode(jsonObject1.toString());
            response = URLEncoder.encode(base64);
        } catch (Exception e) {

        }
        apiInterface.setUserLanguage(response).enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {
                if(response.body() == null){
                    Toast.makeText(context, "Err please try again!",Toast.LENGTH_SHORT).show();
                }else if(response.body().getStatus() != null && response.body().getStatus().equals("success")){
                    getMenuDataCall();
                    startActivity(new Intent(SelectlanguageActivity.this, MainActivity.class));
                    finish();
                }else{
                    // Any other status shows the server's message; the "" + concatenation turns a
                    // null message into the text "null" instead of throwing.
                    Toast.makeText(context, response.body().getMessage()+"",Toast.LENGTH_SHORT).show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {
                Toast.makeText(context,""+t.getMessage(),Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requests the menu for the ids now in preferences, which saveLanguageIds wrote before this
     * call; the key is left out when no ids are stored. The reply is cached as JSON under MENUITEM
     * only when it reports success and carries at least one menu item. Failures leave the previous
     * cache untouched.
     */
    private void getMenuDataCall(){

        String saltkey = URLPath.salt();
        String signkey = URLPath.pass("videostatus"+saltkey);
        String response = null;

        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign",signkey);
            jsonObject.put("salt",saltkey);
            if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, "").equals("")) {
                jsonObject.put("language_ids",sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, ""));
            }
            jsonObject.put("package",URLPath.getPackageName());
            jsonObject1.put("home",jsonObject);
            String base64 = Base64.encode(jsonObject1.toString());
            response = URLEncoder.encode(base64);
        } catch (Exception e) {

        }

        apiInterface.doGetListResourcesMenu(response).enqueue(new Callback<Home>() {
            @Override
            public void onResponse(Call<Home> call, Response<Home> response) {
                if(response.body() != null){
                    Home valueAPI = response.body();
                    if (valueAPI.getStatus() != null && valueAPI.getStatus().equals("success")) {
                        if (valueAPI.getData() != null) {
                            if (valueAPI.getData().getMenuitem() != null && valueAPI.getData().getMenuitem().size() > 0) {
                                sharedPrefreanceStatus.putString(sharedPrefreanceStatus.MENUITEM, new Gson().toJson(response.body()));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Home> call, Throwable t) {

            }
        });
    }

    /**
     * Named type whose superclass carries List<Language>, giving Gson the element type in
     * setAdapter.
     */
    class LanguageListTypeToken extends TypeToken<List<Language>> {
    }
}
