/*
 * Fragment that inflates the fixed fragment_whats_new layout. newInstance takes no arguments, so
 * there is no state to restore.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

public class WhatsNewFragment extends Fragment {
    /**
     * Alpha animations from transparent to opaque and back. No duration is set here.
     */
    Animation fadeIn = new AlphaAnimation(0, 1);
    Animation fadeOut = new AlphaAnimation(1, 0);

    public static Fragment newInstance() {
        return new WhatsNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whats_new, container, false);
    }

}
