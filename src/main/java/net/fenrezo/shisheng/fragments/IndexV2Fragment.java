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
public class IndexV2Fragment extends Fragment {
    /**
     * Holds the single instance that getInstance returns on every call.
     */
    private static IndexV2Fragment indexFragment = null;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns the shared instance of this fragment, created on the first
     * call with the given section number.
     */
    public static IndexV2Fragment getInstance(int sectionNumber) {
        // Created only once. sectionNumber from later calls never reaches the stored arguments.
        if (null == indexFragment) {
            indexFragment = new IndexV2Fragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            indexFragment.setArguments(args);
        }
        return indexFragment;
    }

    /**
     * Must stay public with no arguments so the framework can reinstantiate the fragment during
     * state restore.
     */
    public IndexV2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is returned unattached, and the fragment manager places it into
        // container.
        View rootView = inflater.inflate(R.layout.fm_index_v2, container, false);
        return rootView;
    }
}
