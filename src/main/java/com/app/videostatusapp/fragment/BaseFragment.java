package com.app.videostatusapp.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.app.videostatusapp.utility.FragmentInterface;

/**
 * Base of the pages hosted by MainActivity. Every page implements FragmentInterface itself.
 */
public abstract class BaseFragment extends Fragment implements FragmentInterface {

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
