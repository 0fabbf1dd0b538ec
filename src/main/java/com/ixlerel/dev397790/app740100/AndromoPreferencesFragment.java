/*
 * Preference fragment whose final, empty onCreatePreferences loads no preferences and cannot be
 * overridden.
 */
package com.ixlerel.dev397790.app740100;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

}
