/*
 * Hosts PreferencesFragment under a toolbar whose back arrow closes the screen. The intent's
 * nested "bundle" carries the title and the "settings" screen to show ("network" or "parent",
 * the latter with password, groups and channels); the extras are handed to the fragment as they
 * are.
 */
package tv.calsabex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.Presenter;

public class PreferencesActivity extends BaseActivity {
    private Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is dropped, so no fragment is restored without its presenter: the screen
        // is built again from the intent.
        super.onCreate(null);
        setContentView(R.layout.activity_fragment_host);

        Bundle bundle = this.getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(bundle.getBundle("bundle").getString("title"));

        PreferencesFragment preferencesFragment = new PreferencesFragment();
        preferencesFragment.setArguments(bundle);
        preferencesFragment.setPresenter(presenter);
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, preferencesFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }
}
