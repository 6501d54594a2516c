package com.app.videostatusapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.videostatusapp.adapter.AdapterSubCategories;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.model.Menuitem;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.google.gson.Gson;
import com.myapp.video.apps.videostatus.R;

import java.util.ArrayList;

/**
 * The Categories tab: the menu items SplashScreen cached under MENUITEM, in a two-column grid. A
 * tap opens the category's videos, or the sub categories of a "subcategory" item.
 */
public class FragmentCategories extends BaseFragment {

    private RecyclerView recyclerViewCategories;
    private ArrayList<Menuitem> list = new ArrayList<>();
    private AdapterSubCategories adapterSubCategories;
    private SharedPrefreanceStatus sharedPrefreanceStatus;

    public static FragmentCategories newInstance() {
        return new FragmentCategories();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getContext());

        // The list comes from the cache, so there is nothing to pull to refresh.
        SwipeRefreshLayout swipeToRefreshVideo = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshVideo);
        swipeToRefreshVideo.setEnabled(false);
        recyclerViewCategories = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);
        recyclerViewCategories.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        adapterSubCategories = new AdapterSubCategories(getActivity(), list);
        recyclerViewCategories.setAdapter(adapterSubCategories);
        loadCategories();
        return view;
    }

    /**
     * Fills the grid from MENUITEM. The whole Home reply of the menu request is cached; an empty
     * cache leaves the grid empty.
     */
    private void loadCategories() {
        list.clear();
        String json = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.MENUITEM, "");
        if (json != null && !json.equals("")) {
            Home home = new Gson().fromJson(json, Home.class);
            if (home != null && home.getData() != null && home.getData().getMenuitem() != null) {
                list.addAll(home.getData().getMenuitem());
            }
        }
        adapterSubCategories.notifyDataSetChanged();
    }

    @Override
    public void onFabGoToTopClicked() {
        if (recyclerViewCategories != null) {
            recyclerViewCategories.scrollToPosition(0);
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // The menu may have been fetched again since the grid was built (a new language choice).
        if (adapterSubCategories != null) {
            loadCategories();
        }
    }
}
