/*
 * Shows one layout picked by the caller. newInstance stores the layout resource id in the
 * arguments bundle, onCreate copies it into a field, and onCreateView inflates it. The id lives in
 * the arguments, so the framework hands it back when it recreates the fragment.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class LayoutFragment extends Fragment {

    private static final String ARGS_LAYOUT_RES_ID = "layoutResId";

    /**
     * Set only in onCreate, from the arguments. It keeps its default of 0 when the key is absent.
     */
    private int layoutResId;

    public static Fragment newInstance(final int layoutResId) {
        Fragment instance = new LayoutFragment();
        final Bundle args = new Bundle();
        args.putInt(ARGS_LAYOUT_RES_ID, layoutResId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARGS_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARGS_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layoutResId, container, false);
    }
}
