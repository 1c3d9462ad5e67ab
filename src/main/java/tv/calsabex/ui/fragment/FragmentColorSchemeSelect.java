/*
 * Lets the user pick the app-wide night mode from three radio buttons. When the view is created,
 * it checks the button that matches the current AppCompatDelegate default night mode and then
 * starts listening for changes. Each new choice sets that default and recreates the host activity
 * so the new theme takes effect.
 */
package tv.calsabex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;

import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.presenter.Presenter;

public class FragmentColorSchemeSelect extends BaseFragment {
    private Presenter presenter;
    private RadioGroup radioGroup;
    private RadioButton radioButtonStandard;
    private RadioButton radioButtonNight;
    private RadioButton radioButtonAuto;


    public FragmentColorSchemeSelect() {
        //Required empty public constructor
    }

    /**
     * Empty: this fragment needs nothing from its host activity.
     */
    @Override
    protected void hostActivity(BaseActivity parent) {

    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_scheme_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here, after inflation, because they exist only once onCreateView
        // has returned.
        radioGroup = view.findViewById(R.id.radio_scheme_group);
        radioButtonStandard = view.findViewById(R.id.radio_scheme_standard);
        radioButtonNight = view.findViewById(R.id.radio_scheme_night);
        radioButtonAuto = view.findViewById(R.id.radio_scheme_auto);

        // A mode other than the three handled below, such as the follow-system default, leaves
        // every button unchecked.
        int nightMode = AppCompatDelegate.getDefaultNightMode();

        switch (nightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                radioButtonStandard.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                radioButtonNight.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_AUTO_TIME:
                radioButtonAuto.setChecked(true);
                break;
        }
        // Registered after the stored mode is shown, so showing it does not recreate the activity.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Each case writes the chosen mode globally through AppCompatDelegate, which affects every
     * activity in the process. It then recreates the hosting activity so its theme is rebuilt. Ids
     * other than the three buttons are ignored.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_scheme_standard: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    getActivity().recreate();
                    break;
                }

                case R.id.radio_scheme_night: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    getActivity().recreate();
                    break;
                }

                case R.id.radio_scheme_auto: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                    getActivity().recreate();
                    break;
                }
            }
        }
    };
}
