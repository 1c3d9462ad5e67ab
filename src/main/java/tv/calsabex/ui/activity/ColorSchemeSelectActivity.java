/*
 * Hosts FragmentColorSchemeSelect, where the user picks the standard, night or automatic colour
 * scheme, under a toolbar whose back arrow closes the screen.
 */
package tv.calsabex.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.fragment.FragmentColorSchemeSelect;

public class ColorSchemeSelectActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // The fragment recreates the activity when the scheme changes; the restored fragment is
        // kept then.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FragmentColorSchemeSelect()).commit();
        }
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
    }
}
