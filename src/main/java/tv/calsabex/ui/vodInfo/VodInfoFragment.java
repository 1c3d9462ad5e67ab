/*
 * Fragment that only inflates the activity_vod_info layout and returns it without binding any
 * views or data. Its OnVodSetInfo callback accepts a list and leaves everything unchanged.
 */
package tv.calsabex.ui.vodInfo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.calsabex.R;
import tv.calsabex.interfaces.OnVodSetInfo;

public class VodInfoFragment extends Fragment implements OnVodSetInfo {

    public VodInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vod_info, container, false);

        return view;
    }

    @Override
    public void setVodInfo(ArrayList<?> arrayList) {
    }
}
