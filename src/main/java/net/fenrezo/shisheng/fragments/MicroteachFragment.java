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
public class MicroteachFragment extends Fragment {
    /**
     * Holds the single instance returned by getInstance once it has been created.
     */
    private static MicroteachFragment microteachFragment = null;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns the shared instance of this fragment, created on the first
     * call with the given section number.
     */
    public static MicroteachFragment getInstance(int sectionNumber) {
        // The first call fixes the arguments. Later calls return the same fragment whatever
        // sectionNumber they pass.
        if (null == microteachFragment) {
            microteachFragment = new MicroteachFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            microteachFragment.setArguments(args);
        }
        return microteachFragment;
    }

    /**
     * Must stay public with no arguments, because the framework rebuilds fragments through this
     * constructor when restoring state.
     */
    public MicroteachFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // false keeps the view detached here. Attaching it to container is left to the fragment
        // manager.
        View rootView = inflater.inflate(R.layout.fm_micro_teach, container, false);
        return rootView;
    }
}
