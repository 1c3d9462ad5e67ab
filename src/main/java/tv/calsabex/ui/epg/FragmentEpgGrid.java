/*
 * Hosts an EpgGridView of programmes across channels inside MainActivity. The grid asks for more
 * data through getNextEpg; the request reaches the presenter only while the fragment is visible,
 * and the results return through setEpgGridData. Tapping a grid programme opens a MainActivity
 * dialog for it and requests that channel's list for the programme's date. Filter text from
 * MainActivity is passed on to the grid, and the floating button returns the grid to the current
 * time.
 */
package tv.calsabex.ui.epg;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.ChannelItem;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;

public class FragmentEpgGrid extends BaseFragment implements MainActivity.OnFilter, View.OnClickListener, Presenter.EpgGridDataListener, EpgGridView.EpgGridViewListener {
    public EpgGridView epgGrid;
    public FloatingActionButton fabScrollToCurTime;
    public Presenter presenter;
    private BaseActivity hostActivity;
    private ProgressBar progressBar;
    /**
     * Set and cleared by setUserVisibleHint; while false, grid requests for more data are dropped.
     */
    private boolean isActive = false;

    /**
     * Posted three seconds after the fragment becomes visible, so the progress bar hides even if
     * no data arrives.
     */
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    private static FragmentEpgGrid mInstance;

    public static FragmentEpgGrid getInstance() {
        return mInstance;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInstance = this;
        View view = inflater.inflate(R.layout.fragment_epg_grid, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        epgGrid = view.findViewById(R.id.epg_grid);
        fabScrollToCurTime = view.findViewById(R.id.fab_scroll_cur);
        progressBar = view.findViewById(R.id.progress_grid);
        // Registers this fragment with the presenter, the grid and the host; the host must be a
        // MainActivity.
        presenter.setEpgGridDataListener(this);
        fabScrollToCurTime.setOnClickListener(this);
        epgGrid.setEpgGridViewListener(this);
        ((MainActivity)hostActivity).setOnFilter(this);
    }

    @Override
    protected void hostActivity(BaseActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onGridMotionByUser(boolean motionByUser) {
        // The button hides while the user moves the grid and shows again when the motion is not
        // the user's.
        if (motionByUser) {
            fabScrollToCurTime.hide();
        } else {
            fabScrollToCurTime.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fab_scroll_cur:
                epgGrid.setStripeToCurTime();
                break;
        }
    }

    @Override
    public void getNextEpg(long currentTime, int hours) {
        if (isActive) {
            Bundle bundle = new Bundle();
            bundle.putString("date", String.valueOf(currentTime));
            bundle.putString("period", String.valueOf(hours));
            presenter.getEpgGridData(bundle);
        }
    }

    @Override
    public void setEpgGridData(ArrayList<ChannelItem> items) {
        progressBar.setVisibility(View.GONE);
        epgGrid.setGridViewData(items);
    }

    /**
     * Multiplies seconds by 1000 and formats the result as "ddMMyy" in the device time zone.
     * Example: 0 in a UTC zone gives "010170".
     */
    public static String timeStampToTime(Long timeStamp){
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        Date s = new Date(timeStamp * 1000L);
        DateFormat dateFormat = new SimpleDateFormat("ddMMyy");
        dateFormat.setTimeZone(tz);
        return dateFormat.format(s);
    }

    @Override
    public void setOnFilter(String text) {
        if (null != epgGrid) {
            epgGrid.setFilter(text);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Called before the view exists as well; without the grid there is nothing to start or
        // stop.
        if (null == epgGrid){
            return;
        }
        if (visible){
            isActive = true;
            // When visible, timed refresh is turned on and the grid is redrawn; when hidden,
            // refresh is turned off.
            epgGrid.refreshContentByTimer(true);
            epgGrid.postInvalidate();
            if (null != getView()) {
                getView().postDelayed(fadeOut, 3000L);
            }
        } else {
            isActive = false;
            epgGrid.refreshContentByTimer(false);
        }
    }

    @Override
    public void setCurrentDate(String date) {

    }

    @Override
    public void onGridItemClick(Item epgItem) {
        // Opens dialog code 107 with the item, then requests that channel's list for the item's
        // own date.
        Bundle bundle = new Bundle();
        bundle.putSerializable("epg_item", epgItem);
        ((MainActivity)getActivity()).alertDialog(getActivity(), null, 107, bundle);

        setEpgList(epgItem.getCid(), epgGrid.getChannelPosition(epgItem.getCid()), false, epgItem.getDateToPost());
    }

    /**
     * Goes through setViewRequest with RequestTypes.getEpgList; the bundle carries scroll position
     * 0, force false and no "arc" key.
     */
    public void setEpgList(String cid, int childPosition, boolean force, String date){
        Bundle bundle = new Bundle();
        bundle.putInt("position_to_scroll", 0);
        bundle.putInt("pos", childPosition);
        bundle.putBoolean("force", false);
        bundle.putString("cid", cid);
        bundle.putString("date", date);
        presenter.setViewRequest(RequestTypes.getEpgList, bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_grid, menu);
        MenuItem itemFilter = menu.findItem(R.id.grid_cat);
        // Tints the filter icon white; tapping it opens dialog code 106. Returning false leaves
        // the click unmarked as handled.
        itemFilter.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        itemFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((MainActivity)getActivity()).alertDialog(getActivity(),"",106, null);
                return false;
            }
        });
    }
}
