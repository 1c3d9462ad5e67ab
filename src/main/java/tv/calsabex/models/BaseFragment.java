/*
 * Base for fragments that receive the shared presenter in onCreate and, when attached to a
 * BaseActivity, their host through hostActivity. In the fragment lifecycle onAttach comes before
 * onCreate, so hostActivity runs before getPresenter. A host of any other type is never passed on.
 */
package tv.calsabex.models;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;

public abstract class BaseFragment extends Fragment {

    AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is used because the fragment is attached by the time onCreate runs.
        getPresenter(IpTvPlayer.get(getContext()).getPresenter());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            hostActivity((BaseActivity) context);
        }
    }

    protected abstract void getPresenter(Presenter presenter);
    protected abstract void hostActivity(BaseActivity activity);

}
