package com.prisano.mitenia.fragment;

import android.app.Fragment;

/**
 * A fragment that a BackHandledInterface records as the one currently shown.
 */
public abstract class BackHandledFragment extends Fragment {
}
