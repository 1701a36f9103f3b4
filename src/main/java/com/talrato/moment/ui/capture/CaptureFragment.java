/*
 * Base class for capture dashboards: subclasses supply a layout id, and the view is inflated from
 * it without being attached. ButterKnife binds the subclass's fields once the view exists, so
 * bound fields are null before onViewCreated. Back presses are not consumed unless a subclass
 * overrides consumesBackPress.
 */
package com.talrato.moment.ui.capture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class CaptureFragment extends Fragment {
    private static final String TAG = "a";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
    }

    public boolean consumesBackPress() {
        return false;
    }

    public abstract int getLayoutResId();

    /**
     * The task is dropped when the fragment is not added, because getActivity may then be null.
     */
    public void runOnUiThreadSafely(Runnable task) {
        if (isAdded()) {
            getActivity().runOnUiThread(task);
        }
    }
}
