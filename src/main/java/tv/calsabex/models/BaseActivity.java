/*
 * Base for activities needing the shared presenter: onCreate runs the platform setup first, then
 * passes the presenter from IpTvPlayer to the subclass through the abstract getPresenter hook.
 */
package tv.calsabex.models;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter(IpTvPlayer.get(this).getPresenter());
    }

    protected abstract void getPresenter(Presenter presenter);
}
