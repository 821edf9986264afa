package net.fenrezo.shisheng.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenrezo.shisheng.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class ResourceFragment extends Fragment {
    /**
     * Holds the single instance that getInstance returns on every call.
     */
    private static ResourceFragment resourceFragment = null;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns the shared instance of this fragment, created on the first
     * call with the given section number.
     */
    public static ResourceFragment getInstance(int sectionNumber) {
        // Built only on the first call, so only the first sectionNumber is stored in the
        // arguments.
        if (null == resourceFragment) {
            resourceFragment = new ResourceFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            resourceFragment.setArguments(args);
        }
        return resourceFragment;
    }

    /**
     * Must stay public with no arguments so the framework can recreate the fragment reflectively
     * on restore.
     */
    public ResourceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Return the view unattached, because the fragment manager adds it to container.
        View rootView = inflater.inflate(R.layout.fm_resource, container, false);
        return rootView;
    }
}
