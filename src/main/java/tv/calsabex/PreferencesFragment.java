/*
 * Shows one of two settings screens, chosen by the arguments, and turns the user's choices into
 * dialogs and stored values. On the "network" screen, taps on stream-server, buffer, bitrate and
 * timeshift rows open a spinner dialog that is filled from lists held by MainActivity, and the
 * chosen value is passed on as a settings request. On the "parent" screen, content-filter lists
 * send changes to the presenter, and one row per channel group opens a dialog of channel switches.
 * onPreferenceTreeClick must run before streamSetDialog, because it fills the shared key,
 * preference, data and values fields that the dialog reads.
 */
package tv.calsabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.activity.ColorSchemeSelectActivity;

public class PreferencesFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener,
                   SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the login that is read from MainActivity.mSettings and passed to the renewal page.
     */
    public static final String APP_LOGIN = "login";
    private SharedPreferences settings;
    /**
     * Display labels for the current spinner dialog, replaced on each row click.
     */
    List<String> data;
    /**
     * Values that go with data, compared by index when both lists have the same size.
     */
    List<String> values;
    /**
     * Channel groups, indexed in step with channels: channels.get(i) holds the channels of
     * groups.get(i).
     */
    ArrayList<GroupsItem> groups;
    ArrayList<ArrayList<Item>> channels;
    /**
     * Key of the last clicked row; streamSetDialog reads it to find the stored selection and sends
     * it with the request.
     */
    private String key;
    private Presenter presenter;
    Context context;
    /**
     * Password from the arguments, passed on with every parental-filter and channel-visibility
     * commit.
     */
    String password;
    /**
     * Channel ids switched on or off in the open channel dialog, each in the list of its last
     * state; the OK button commits both lists and then clears them.
     */
    ArrayList<String> checkedTrue;
    ArrayList<String> checkedFalse;
    MultiSelectListPreference checkBoxPreference;
    private boolean isRenewal;
    private Preference preference;

    public final String APP_PREFERENCES = "settings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = IpTvPlayer.getAppContext();
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Decides further down whether the renewal row stays on the network screen.
        isRenewal = settings.getBoolean("IS_RENEWAL",false);

        //Получаем Bundle с настройками activity и разбираем его
        Bundle bundle = this.getArguments().getBundle("bundle");
        String activity = bundle.getString("settings");
        password = bundle.getString("password");
        groups = (ArrayList<GroupsItem>) bundle.getSerializable("groups");
        channels =(ArrayList<ArrayList<Item>>) bundle.getSerializable("channels");
        checkedTrue = new ArrayList<>();
        checkedFalse = new ArrayList<>();

        switch (activity){
            case "network":
                //Получаем настройки согласно xml файлу
                addPreferencesFromResource(R.xml.preferences_network);
                //Убираем кнопку продления услуги, если пользователю она не доступна
                PreferenceCategory prefCategory = (PreferenceCategory) findPreference("more");
                // Only users with renewal allowed keep the open_renewal row.
                if(!isRenewal){
                    prefCategory.removePreference(findPreference("open_renewal"));
                }

                for (int i = 0; i <prefCategory.getPreferenceCount() ; i++) {
                    prefCategory.getPreference(i);
                }

                // The switch shows as on exactly when a non-empty parental code is stored, so an
                // empty code saved from parentDialog shows it off on the next visit.
                Preference isStoreParentCode = findPreference("is_store_parent_code");
                if (isStoreParentCode instanceof SwitchPreference){
                    ((SwitchPreference) isStoreParentCode).setChecked(!settings.getString("parent_password", "").isEmpty());
                }

                break;

            case "parent":
                //Получаем настройки согласно xml файлу
                addPreferencesFromResource(R.xml.preferences_parent_manager);

                //Получаем категорию с настройками фильтра контента
                int count;
                prefCategory = (PreferenceCategory) findPreference("pref_vod_show");
                count = prefCategory.getPreferenceCount();

                for (int i = 0; i < count; i++) {
                    // Every child of this category is cast to ListPreference and must have a value
                    // that matches one of its entries, because getEntry is turned into the summary
                    // text.
                    ListPreference prefElement = (ListPreference) prefCategory.getPreference(i);
                    String currentEntry = prefElement.getEntry().toString();
                    prefCategory.getPreference(i).setSummary(currentEntry);
                }

                prefCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                       return false;
                    }

                });


                //Получаем категорию с настройками каналов
                PreferenceCategory preferenceCategory  = (PreferenceCategory) findPreference("pref_channel_show");
                checkBoxPreference = new MultiSelectListPreference(getActivity());

                List<String> channelNamesList;
                List<String> cidList;

                // Adds one plain row per group, titled with the group name; a tap reaches
                // onPreferenceClick, which finds the group again by that title.
                for (int i = 0; i <groups.size() ; i++) {
                    Preference group = new Preference(getActivity());
                    channelNamesList = new ArrayList<>();
                    cidList = new ArrayList<>();
                    Set<String> channelNameSet = new HashSet<>();

                    for(int j = 0; j <channels.get(i).size() ; j++){
                        channelNamesList.add(channels.get(i).get(j).getName());
                        channelNameSet.add(channels.get(i).get(j).getName());
                        cidList.add(channels.get(i).get(j).getCid());
                    }

                    String [] channelNames = new String[channelNamesList.size()];
                    channelNamesList.toArray(channelNames);

                    String [] cid = new String[cidList.size()];
                    cidList.toArray(cid);

                    group.setTitle(groups.get(i).getName());
                    preferenceCategory.addPreference(group);



                    group.setOnPreferenceClickListener(this);
                }

                checkBoxPreference.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object
                                    newValue) {
                                //Сообщение после изменения списка
                                presenter.makeToast(preference.getTitle() + ":" + preference.getKey() + ":" + newValue.toString());
                                return true;
                            }
                        }
                );

                break;
        }


        /*Регистрируем callback и получаем настройки*/
        settings.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Kept in fields so the dialog opened below can read the title and key after this method
        // returns.
        this.preference = preference;
        key = preference.getKey();

        if(key != null) {
            switch (key) {
                case "set_cat_streamserver":
                    data = MainActivity.getInstance().streamServerSet;
                    values = MainActivity.getInstance().streamServerTitleList;
                    // An empty list from MainActivity means no dialog is shown for the row.
                    if (data.size() == 0) {
                    } else {
                        Log.d("SET", "data - " + data.toString());
                        Log.d("SET", "values - " + values.toString());
                        streamSetDialog("set_cat_streamserver");
                    }
                    break;

                case "set_cat_buffer":
                    data = MainActivity.getInstance().bufferSet;
                    values = MainActivity.getInstance().streamServerTitleList;
                    if (data.size() == 0) {
                    } else {
                        streamSetDialog("set_cat_buffer");
                    }
                    break;

                case "set_cat_bitrate":
                    data = MainActivity.getInstance().bitrateSet;
                    values = MainActivity.getInstance().bitrateValList;
                    if (data.size() == 0) {
                    } else {
                        streamSetDialog("set_cat_bitrate");
                    }
                    break;

                case "set_cat_timeshift":
                    data = MainActivity.getInstance().timeshiftSet;
                    values = MainActivity.getInstance().streamServerTitleList;
                    if (data.size() == 0) {
                    } else {
                        streamSetDialog("set_cat_timeshift");
                    }
                    break;

                case "is_store_parent_code":
                    // By the time this runs, the switch has already stored its new state, so true
                    // asks for a code and false erases the stored one.
                    if(settings.getBoolean("is_store_parent_code", false)) {
                         parentDialog();
                    }else {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("parent_password", "");
                        editor.apply();
                    }
                    break;
                case "current_theme":
                    Intent intent = new Intent(context, ColorSchemeSelectActivity.class);
                    startActivity(intent);
                    break;
                case "open_renewal":
                    showRenewalActivity(context);
                    break;
            }
        }
        // Always passes the click on, whether or not a case above matched.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Stays 0 when no group name matches the title, so an unknown title opens the first group;
        // if names repeat, the first match wins.
        int groupId = 0;

        for (int j = 0; j <groups.size() ; j++) {
            if(preference.getTitle().equals(groups.get(j).getName())){
                groupId = j;
                break;
            }
        }

        switchDialog(groupId, preference.getTitle().toString());

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        /*Получаем выбранный параметра и записываем его значение*/
        Preference preference = findPreference(key);
        // Only these five content-filter keys update their summary and are committed; any other
        // key that changes is ignored.
        if(key.equals("blood") || key.equals("violence") || key.equals("obsence") || key.equals("porn") || key.equals("horror")) {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                preference.setSummary(listPreference.getEntry());
            }
            presenter.commitVodSettings(key, sharedPreferences.getString(key, ""), password);
        }else if (key.equals("is_store_parent_code")) {
        }
    }

    @Override
    public void onDestroy() {
        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public void parentDialog(){
        //Создание диалогового окна
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Reuses the protected-code layout and drops its store-password checkbox, which this
        // dialog does not use.
        View v = layoutInflater.inflate(R.layout.dialog_protected, null);

        //Поиск View полей
        final EditText tvProtectCode = v.findViewById(R.id.tv_protect_code);
        CheckBox checkBox = v.findViewById(R.id.chbox_store_pass);
        RelativeLayout protectDialog = v.findViewById(R.id.protect_dialog);

        protectDialog.removeView(checkBox);

        /*Listeners*/
        //OK button listener
        DialogInterface.OnClickListener dialogOkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = settings.edit();
                // Stores whatever was typed, including an empty string, as the parental code.
                editor.putString("parent_password", tvProtectCode.getText().toString());
                editor.apply();
            }
        };

        //Cancel button listener
        DialogInterface.OnClickListener dialogCancelClick = new DialogInterface.OnClickListener() {
            // Cancel and back both turn the switch off again, so it never stays on when no code
            // was entered.
            public void onClick(DialogInterface dialog, int id) {
                Preference isStoreParentCode = findPreference("is_store_parent_code");
                if (isStoreParentCode instanceof SwitchPreference){
                    ((SwitchPreference) isStoreParentCode).setChecked(false);
                }
            }
        };

        //Back (area) button listener
        DialogInterface.OnCancelListener dialogCloseClick = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Preference  isStoreParentCode = findPreference("is_store_parent_code");
                if (isStoreParentCode instanceof SwitchPreference){
                    ((SwitchPreference) isStoreParentCode).setChecked(false);
                }
            }
        };


        //Алерт
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(v);
        adb.setTitle(Presenter.getString(getActivity(), "dialog_protected_header"));
        adb.setPositiveButton(Presenter.getString(getActivity(), "btn_ok"), dialogOkClick);
        adb.setNegativeButton(Presenter.getString(getActivity(), "btn_cancel"), dialogCancelClick);
        adb.setOnCancelListener(dialogCloseClick);
        AlertDialog ad = adb.create();
        ad.show();

    }

    public void streamSetDialog(final String tag){
        //Создание диалогового окна
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.dialog_net_set, null);
        ArrayAdapter<String> adapter;
        // The stream-server spinner lists the values list, while every other tag lists the display
        // labels in data.
        if(tag.equals("set_cat_streamserver")){
            adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, values);

        }else {
            adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, data);
        }

        adapter.setDropDownViewResource(R.layout.spinnet_dropdown_item);

        //Поиск View полей
        final Spinner spinNetSet = v.findViewById(R.id.spin_net_set);
        spinNetSet.setAdapter(adapter);

        //Установка по дефолту
        for (int i = 0; i < data.size(); i++) {
            if(settings.getString(key,"").equals(data.get(i))) {
                spinNetSet.setSelection(i);
            }

            if(data.size() == values.size()){
                if(settings.getString(key,"").equals(values.get(i))) {
                    spinNetSet.setSelection(i);
                }
            }
        }

        //Создание диалогового окна
         final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(v);
        adb.setTitle(preference.getTitle());
        adb.setPositiveButton(Presenter.getString(getActivity(), "btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                bundle.putString("key", key);

                // The text of the selected spinner item, so for stream servers it is an entry from
                // values and otherwise a label from data.
                String value = spinNetSet.getSelectedItem().toString();
                bundle.putString("value", value);

                setParameter(tag, value);
                // Hands the tag, key and value to MainActivity as a setSettings request, then
                // clears the presenter's EPG cache.
                MainActivity.getInstance().viewCallback.setViewRequest(RequestTypes.setSettings, bundle);
                presenter.clearEpgCacheArray();
            }
        });

        adb.setNegativeButton(Presenter.getString(getActivity(), "btn_cancel"), null);
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Only the bitrate tag stores anything here: the chosen label, under "set_cat_bitrate_name" in
     * MainActivity.mSettings.
     */
    private void setParameter(String tag, String value) {
        switch (tag){
            case "set_cat_bitrate":
                SharedPreferences.Editor sPrefs = MainActivity.mSettings.edit();
                sPrefs.putString("set_cat_bitrate_name", value);
                sPrefs.apply();
            break;
        }
    }

    /**
     * Builds one switch per channel of group groupId inside the dialog layout; the switches react on
     * their own and need no separate confirm button.
     */
    public void switchDialog(int groupId, String name){
        // a dialog left with Cancel or back commits none of its switches
        checkedTrue.clear();
        checkedFalse.clear();
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_switchlist, null);
        adb.setView(view);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(IpTvPlayer.getAppContext(), R.layout.spinner_item, data);
        adapter.setDropDownViewResource(R.layout.spinnet_dropdown_item);
        adb.setTitle(name);

        LinearLayout layout = view.findViewById(R.id.switchlist_layout);
        Button okButton = new Button(getActivity());
        okButton.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        okButton.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        okButton.setText("Ok");


        for (int i = 0; i <channels.get(groupId).size() ; i++) {
            final Switch button = new Switch(getActivity());
            button.setText(channels.get(groupId).get(i).getName());
            button.setPadding(0,30,0,30);

            // A stored value of "0" under the channel id shows the switch as on; anything else,
            // including no value, shows it off.
            if( settings.getString(channels.get(groupId).get(i).getCid(), "").equals("0")){
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Finds the channel by its displayed name in every group, so a name that
                    // appears in several groups records all of their ids.
                    for (int i = 0; i < groups.size(); i++) {
                        for (int j = 0; j <channels.get(i).size() ; j++) {
                            if(buttonView.getText().toString().equals(channels.get(i).get(j).getName())){
                                if(isChecked){
                                    checkedFalse.remove(channels.get(i).get(j).getCid());
                                    checkedTrue.add(channels.get(i).get(j).getCid());
                                }else {
                                    checkedTrue.remove(channels.get(i).get(j).getCid());
                                    checkedFalse.add(channels.get(i).get(j).getCid());
                                }
                            }

                        }
                    }
                }
            });

            layout.addView(button);
        }

        adb.setPositiveButton(Presenter.getString(getActivity(), "btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Commits switched-on and switched-off ids in separate calls and skips an empty
                // list, so an OK with no changes sends nothing.
                if(checkedTrue.size() != 0) {
                    MainActivity.getInstance().commitParentManager(true,checkedTrue, password);
                }

                if(checkedFalse.size() != 0) {
                    MainActivity.getInstance().commitParentManager(false,checkedFalse, password);
                }
                checkedTrue.clear();
                checkedFalse.clear();
            }
        });

        adb.setNegativeButton(Presenter.getString(getActivity(), "btn_cancel"), null);
        AlertDialog ad = adb.create();
        ad.show();



    }

    private void showRenewalActivity(Context context) {
        // Sends the title and login inside a nested "bundle" extra, which is where RenewalActivity
        // reads them.
        Intent webViewIntent = new Intent(context, RenewalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", Presenter.getString(context, "extend_subscription"));
        bundle.putString("login", MainActivity.mSettings.getString(APP_LOGIN, ""));
        webViewIntent.putExtra("bundle", bundle);
        startActivity(webViewIntent);
    }
}
