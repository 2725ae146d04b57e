package com.valrato.water.alarm.ui;

import android.app.Fragment;

/**
 * Base fragment for the app's fragments.
 *
 */
@SuppressWarnings("EmptyMethod")
public class BaseFragment extends Fragment {

    @Override
    public void onDestroyView() {
        // Only delegates to the framework; subclasses should still call super when overriding.
        super.onDestroyView();
    }
}
