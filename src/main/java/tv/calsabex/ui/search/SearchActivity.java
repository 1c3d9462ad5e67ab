/*
 * Hosts SearchFragment, the VOD country and year filters, above the search and reset buttons the
 * fragment looks up in this layout; the layout is set before the fragment is created. The
 * intent's nested "bundle" carries the title, "settings" = "filters", the filter lists and the
 * VOD items, and the extras are handed to the fragment as they are.
 */
package tv.calsabex.ui.search;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.Presenter;

public class SearchActivity extends BaseActivity {
    private Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is dropped, so no fragment is restored before the layout holding its
        // buttons is set: the screen is built again from the intent.
        super.onCreate(null);
        setContentView(R.layout.activity_search);

        Bundle bundle = this.getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(bundle.getBundle("bundle").getString("title"));

        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        searchFragment.setPresenter(presenter);
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, searchFragment).commit();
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
