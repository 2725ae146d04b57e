/*
 * Shows the translator credits screen: a list of translators below a fixed header row. Its name
 * and parent name tie it into the preference fragment navigation under the translation screen.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.adapter.TranslatorListAdapter;

public class PrefFragmentThanksToTranslator extends BasePrefFragment {

    public static Fragment newInstance() {
        return new PrefFragmentThanksToTranslator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_thank_to_translators, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.list);
        // The header is inflated against the list for layout parameters but not attached, then
        // added as a non-selectable row with no data object.
        final View translatorListHeader = inflater.inflate(R.layout.translator_list_header, listView, false);
        listView.addHeaderView(translatorListHeader, null, false);
        // The header is added before the adapter is set; older ListView versions require header
        // views to be added before setAdapter.
        listView.setAdapter(new TranslatorListAdapter(getActivity(), R.layout.translator_list_item));
        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_language_thank_to_translators_title);
    }

    @Override
    public void onIntentReceived(Intent intent) {

    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentThanksToTranslator";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentTranslation";
    }
}
