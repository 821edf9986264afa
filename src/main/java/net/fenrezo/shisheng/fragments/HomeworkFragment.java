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
public class HomeworkFragment extends Fragment {
    /**
     * Holds the single instance that getInstance hands out for as long as this class stays loaded.
     */
    private static HomeworkFragment homeworkFragment = null;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns the shared instance of this fragment, created on the first
     * call with the given section number.
     */
    public static HomeworkFragment getInstance(int sectionNumber) {
        // Only the first call creates the fragment and stores sectionNumber. Later calls return
        // the same instance and ignore their argument.
        if (null == homeworkFragment) {
            homeworkFragment = new HomeworkFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            homeworkFragment.setArguments(args);
        }
        return homeworkFragment;
    }

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection on restore.
     */
    public HomeworkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fm_homework, container, false);
        return rootView;
    }
}
