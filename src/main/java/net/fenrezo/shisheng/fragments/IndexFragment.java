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
public class IndexFragment extends Fragment {
    /**
     * Holds the single instance that getInstance returns on every call.
     */
    private static IndexFragment indexFragment = null;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns the shared instance of this fragment, created on the first
     * call with the given section number.
     */
    public static IndexFragment getInstance(int sectionNumber) {
        // sectionNumber is stored only on the first call. Any later value passed in is ignored and
        // the first instance is returned.
        if (null == indexFragment) {
            indexFragment = new IndexFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            indexFragment.setArguments(args);
        }
        return indexFragment;
    }

    /**
     * Must stay public with no arguments so the framework can recreate this fragment after a
     * restore.
     */
    public IndexFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pass false so the view is not attached twice, since the fragment manager attaches it to
        // container.
        View rootView = inflater.inflate(R.layout.fm_index, container, false);
        return rootView;
    }
}
