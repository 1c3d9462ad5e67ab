/*
 * Builds a country and year filter screen from data passed in the fragment arguments, holds the
 * chosen values in two public fields, and opens a results screen when search is pressed. onCreate
 * fills the two ListPreferences, each with a leading "all" choice, and wires the search and reset
 * buttons from the host activity's layout. Picks arrive through onSharedPreferenceChanged, which
 * updates set_country or set_year and sets the ACTIVE_FILTER flag in the default shared
 * preferences. Search runs only while that flag is true, and reset clears it. setPresenter must be
 * called before search is pressed, because the search handler uses the presenter field.
 */
package tv.calsabex.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.vod.vodSubGroups.VodSubGroupsActivity;

@SuppressWarnings("deprecation")
public class SearchFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Country code the user picked, or null; the search handler turns "all" or an empty value into
     * null before sending it.
     */
    public String set_country;
    /**
     * Year the user picked as text, or null; "all" and empty become null in the same way.
     */
    public String set_year;
    private Presenter presenter;
    private SharedPreferences settings;
    /**
     * Maps country code to display name; onCreate replaces it with a copy ordered by display name.
     */
    Map<String, String> countries;
    List<Integer> years;
    /**
     * Items taken from the arguments and handed on to the results screen in a fresh ArrayList.
     */
    private List<VodItemBean> moreFilms;
    Context context;
    private final String LOCALE = "locale";
    private String key;
    /**
     * Last clicked preference and its key, both recorded by onPreferenceTreeClick.
     */
    private Preference preference;
    /**
     * One editor is shared by both button handlers and the change listener, all of which write
     * only the ACTIVE_FILTER flag.
     */
    private SharedPreferences.Editor editor;
    List<String> data, values;


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = IpTvPlayer.getAppContext();
        // App-wide default preferences, where the ACTIVE_FILTER flag is kept between visits.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();

        // The buttons belong to the host activity's layout, not to this fragment, so that layout
        // must already be set when onCreate runs.
        Button btn = getActivity().findViewById(R.id.button_search);
        final Button resetBtn = getActivity().findViewById(R.id.button_reset);
        btn.setText(Presenter.getString(getActivity(), "filter_btn_search"));
        resetBtn.setText(Presenter.getString(getActivity(), "filter_btn_reset"));

        // The arguments carry a nested "bundle" holding "settings", "filter_countries",
        // "filter_years" and "vodItems".
        @SuppressWarnings("ConstantConditions") Bundle bundle = getArguments().getBundle("bundle");
        String settingsType = bundle.getString("settings");
        countries = (Map<String, String>) bundle.getSerializable("filter_countries");
        years = (List<Integer>) bundle.getSerializable("filter_years");
        moreFilms =  bundle.getParcelableArrayList("vodItems");
        // Orders countries by display name, e.g. {"de":"Germany","at":"Austria"} becomes Austria
        // then Germany in the list.
        countries = sortByValue(countries);
        System.out.println(years);
        System.out.println("=========> " + countries);

        // Only the "filters" type inflates the screen and fills the lists.
        switch (settingsType) {
            case "filters":
                addPreferencesFromResource(R.xml.search_filters);
                PreferenceCategory category = (PreferenceCategory) findPreference("filters");
                // Walks every child of the "filters" category; the category title is set again on
                // each pass, always to the same text.
                for (int i = 0; i < category.getPreferenceCount(); i++) {
                    // update category summary
                    if (category.getKey().equals("filters"))
                        category.setTitle(Presenter.getString(getActivity(), "filters"));

                    // update preference summary
                    final Preference preference = category.getPreference(i);
                    if (preference.getKey().equals("set_country")) {
                        preference.setTitle(Presenter.getString(getActivity(), "filter_country"));
                        if (preference instanceof ListPreference) {
                            // keySet and values of the LinkedHashMap iterate in the same order, so
                            // index j pairs each code with its own name.
                            List<String> countryValues = new ArrayList<>(countries.keySet());
                            List<String> countryEntries = new ArrayList<>(countries.values());

                            // Both arrays are one longer than the map so slot 0 holds the "all"
                            // choice; with 3 countries they have 4 slots and country j goes to
                            // slot j+1.
                            String[] entries = new String[countryEntries.size() + 1];
                            String[] entryValues = new String[countryValues.size() + 1];

                            entries[0] = Presenter.getString(getActivity(), "all_countries");
                            entryValues[0] = "all";

                            for (int j = 0; j < countryValues.size(); j++) {
                                System.out.println(countryEntries.get(j));
                                entries[j + 1] = countryEntries.get(j);
                                entryValues[j + 1] = countryValues.get(j);
                            }
                            System.out.println(countryValues);
                            System.out.println(countryEntries);

                            ListPreference list = (ListPreference) preference;
                            list.setEntryValues(entryValues);
                            list.setEntries(entries);
                        }
                    }

                    if (preference.getKey().equals("set_year")) {
                        preference.setTitle(Presenter.getString(getActivity(), "filter_year"));
                        if (preference instanceof ListPreference) {
                            // Years follow the same layout: [2020, 2021] gives values
                            // ["all","2020","2021"], with the localized "all years" text as the
                            // first entry.
                            String[] entries = new String[years.size() + 1];
                            String[] entryValues = new String[years.size() + 1];

                            entryValues[0] = "all";
                            entries[0] = Presenter.getString(getActivity(), "all_years");

                            for (int j = 0; j < years.size(); j++) {
                                entries[j + 1] = years.get(j).toString();
                                entryValues[j + 1] = years.get(j).toString();
                            }
                            ListPreference list = (ListPreference) preference;
                            list.setEntryValues(entryValues);
                            list.setEntries(entries);
                        }
                    }

                    // Restores the summary and the fields from a value saved earlier, so a
                    // previous pick shows again; with nothing saved the summary falls back to the
                    // "filter_hit" prompt.
                    if (preference instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) preference;
                        if (listPreference.getEntry() != null && !listPreference.getEntry().toString().isEmpty())
                            preference.setSummary(listPreference.getEntry());

                        if (preference.getKey().equals("set_year")) {
                            if (listPreference.getEntry() != null && !listPreference.getEntry().toString().isEmpty()) {
                                set_year = listPreference.getValue().toString();
                            } else {
                                listPreference.setSummary(Presenter.getString(getActivity(), "filter_hit"));
                            }
                        }

                        if (preference.getKey().equals("set_country")) {
                            if (listPreference.getValue() != null && !listPreference.getValue().isEmpty()) {
                                set_country = listPreference.getValue();
                            } else {
                                listPreference.setSummary(Presenter.getString(getActivity(), "filter_hit"));
                            }
                        }
                    }
                }
                break;
        }


        // Reset blanks each list's stored value, restores the prompt text, then nulls both fields
        // and stores ACTIVE_FILTER as false, so search shows the no-parameters toast until a new
        // pick is made.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceCategory category = (PreferenceCategory) findPreference("filters");
                for (int i = 0; i < category.getPreferenceCount(); i++) {
                    Preference preference = category.getPreference(i);
                    ((ListPreference) preference).setValue("");
                    preference.setSummary(presenter.getString(getActivity(), "filter_hit"));

                }
                set_country = null;
                set_year = null;
                editor.putBoolean("ACTIVE_FILTER", false);
                editor.apply();
            }
        });

        // Search requests clearVodList first, then maps "all" or empty to null so the results
        // screen gets no filter for that field; e.g. country "all" with year "2019" sends country
        // null and year "2019".
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button

                if (getStateFilter()) {
                    presenter.setViewRequest(RequestTypes.clearVodList, null);
                    if (set_country != null)
                        if (set_country.isEmpty() || set_country.equals("all"))
                            set_country = null;
                    if (set_year != null)
                        if (set_year.isEmpty() || set_year.equals("all"))
                            set_year = null;
                    System.out.println("set_country: " + set_country);
                    System.out.println("set_year: " + set_year);

                    Intent intent = new Intent(getActivity(), VodSubGroupsActivity.class);
                    Bundle bundle = new Bundle();
                    // Results open as group "0" of type "last" on page 1, with the passed-in items
                    // copied into an ArrayList because putParcelableArrayList takes only that
                    // type.
                    bundle.putString("gname", getActivity().getString(R.string.title_vodlist_search_result));
                    bundle.putString("gid", "0");
                    bundle.putString("type", "last");
                    bundle.putString("country", set_country);
                    bundle.putString("year", set_year);
                    bundle.putBoolean("force", false);
                    bundle.putInt("paging", 1);
                    ArrayList<VodItemBean> newVodList = new ArrayList<>(moreFilms);
                    bundle.putParcelableArrayList("vodItems", newVodList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.not_have_parammeters_search, Toast.LENGTH_SHORT).show();
                }

            }

        });


        // Paired with the unregister in onDestroy, so picks reach this fragment only while it
        // exists.
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Records the clicked preference and its key, then leaves the click to the base class,
        // which opens the list dialog.
        this.preference = preference;
        key = preference.getKey();

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        // Called for any key written to the store; only the two list keys and filter_text are
        // handled. A pick from either list is copied into its field and marks the filter active,
        // and the summary shows the picked entry's text.
        Preference pref = findPreference(key);

        if (key.equals("set_country") || key.equals("set_year")) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                pref.setSummary(listPref.getEntry());


                if (key.equals("set_year") && listPref.getValue() != null) {
                    set_year = listPref.getValue().toString();
                    editor.putBoolean("ACTIVE_FILTER", true);
                    editor.apply();
                }

                if (key.equals("set_country") && listPref.getValue() != null) {
                    set_country = listPref.getValue().toString();
                    editor.putBoolean("ACTIVE_FILTER", true);
                    editor.apply();
                }

                if (listPref.getEntry() != null)
                    pref.setSummary(listPref.getEntry().toString());
            }
        }
        // The filter_text summary shows the stored text, or "" when none is stored.
        if (key.equals("filter_text"))
            pref.setSummary(sharedPreferences.getString(key, ""));

    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Copies the entries into a list, sorts them by value with String.compareTo, which is
     * case-sensitive, and rebuilds a LinkedHashMap so iteration keeps that order. Entries with
     * equal names stay in input order because Collections.sort is stable.
     */
    private static Map<String, String> sortByValue(Map<String, String> unsortMap) {
        // Convert Map to List
        List<Map.Entry<String, String>> list = new LinkedList<>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Convert sorted map back to a Map
        Map<String, String> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> item : list) {
            sortedMap.put(item.getKey(), item.getValue());
        }
        return sortedMap;
    }

    private boolean getStateFilter() {
        // Reads false when the flag was never written, so a first visit cannot search until a pick
        // is made.
        return settings.getBoolean("ACTIVE_FILTER", false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Reports every click as handled and does nothing else.
        return true;
    }
}
