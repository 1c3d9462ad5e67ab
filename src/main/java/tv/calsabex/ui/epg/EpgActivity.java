/*
 * Shows the program guide for one channel, with a horizontal slider of channels above it and
 * buttons to step between days. The slider's list comes from the presenter's cache. The channel to
 * open comes from the intent's cid, name, position and arc extras. The guide itself is a
 * FragmentEpg that holds the day and loads the entries. This activity only sets the fragment's
 * cid, position and archive flag and asks it to reload whenever the channel or day changes.
 * Tapping an archived entry from the last 14 days asks the presenter for its stream.
 */
package tv.calsabex.ui.epg;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.SnappyLinearLayoutManager;
import tv.calsabex.SnappyRecyclerView;
import tv.calsabex.URLGenerator;
import tv.calsabex.helpers.LanguageHelper;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.DatePopup;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.PlayInfoItem;

/**
 * EPG
 */
public class EpgActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Handed over through getPresenter and used in onCreate, so it must be set before onCreate
     * reaches the cache lookup.
     */
    Presenter presenter;
    FragmentEpg fragmentEpg;

    EpgCurrentChannelRecyclerViewAdapter currentChannelAdapter;

    private SnappyLinearLayoutManager lManager;

    private SnappyRecyclerView currentChannelList;
    private ImageButton btnChannelSliderRight, btnChannelSliderLeft, btnDateSliderRight, btnDateSliderLeft;

    private String cid;
    private String channelName;
    private URLGenerator urlGenerator;
    private ArrayList<Item> epgArray;

    private ArrayList<Item> channelList = new ArrayList<Item>();
    private ArrayList<Item> sliderArray;
    private String dateToPost;
    private int currentDay = 0;

    private SwipeRefreshLayout swipeRefreshLayout;

    public TextView name;
    public ListView listEpgPerChannel;
    public TextView tvDateSlider;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Index of the shown channel in the slider. The arrow buttons and the scroll listener change
     * it and pass it to the fragment.
     */
    int childPosition;

    ArrayList<EpgItem> programsArray;
    /**
     * Passed unchanged to every setEpgList call; nothing in this class sets it to true.
     */
    boolean force = false;

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sets up the toolbar, the channel and date sliders and the EPG fragment
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epg);
        System.out.println("StartEPGMethod");

        Toolbar toolbar = findViewById(R.id.epg_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        cid = getIntent().getStringExtra("cid");
        channelName = getIntent().getStringExtra("name");
        childPosition = getIntent().getIntExtra("position", 0);

        btnChannelSliderRight = findViewById(R.id.btn_channel_slider_right);
        btnChannelSliderLeft = findViewById(R.id.btn_channel_slider_left);
        btnDateSliderLeft = findViewById(R.id.btn_date_slider_left);
        btnDateSliderRight = findViewById(R.id.btn_date_slider_right);
        tvDateSlider = findViewById(R.id.tv_date_slider_act);

        currentChannelList = findViewById(R.id.rvContacts);

        // The slider shows whatever channel list was stored in the cache under the API address
        // plus this key, so whatever stores it must use the same key.
        channelList = (ArrayList<Item>) presenter.epgCache.get(presenter.getApiUrl() + "channelListToEpg");

        currentChannelAdapter = new EpgCurrentChannelRecyclerViewAdapter(EpgActivity.this, channelList);
        currentChannelList.setAdapter(currentChannelAdapter);


        // Finds the position of the requested cid. If it is not found, the position stays the one
        // sent with it and that channel is used instead.
        for (int i = 0; i < channelList.size(); i++) {
            if (((Item) currentChannelAdapter.getItem(i)).getCid().equals(cid)) {
                childPosition = i;
                break;
            }
        }
        lManager = new SnappyLinearLayoutManager(this);
        lManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lManager.scrollToPosition(childPosition);
        currentChannelList.setLayoutManager(lManager);
        // Reads the cid back from the chosen position, so cid and childPosition name the same
        // channel even when the requested cid was not found.
        cid = ((Item) currentChannelAdapter.getItem(childPosition)).getCid();


        btnChannelSliderLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentChannelList == null) return;

                // Stops at the first channel; the scroll listener below then loads that channel's
                // guide.
                if (childPosition >= 1) {
                    childPosition--;
                    lManager.smoothScrollToPosition(currentChannelList, null, childPosition);
                }
            }
        });

        btnChannelSliderRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentChannelList == null) return;
                // Stops at the last channel, as the left button stops at the first.
                if (childPosition < currentChannelAdapter.getItemCount() - 1) {
                    childPosition++;
                    lManager.smoothScrollToPosition(currentChannelList, null, childPosition);
                }
            }
        });


        currentChannelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change, such as dragging, settling and idle, so one
                // swipe can reload the guide more than once. The snapping manager's position
                // decides the channel. The fragment gets its cid and archive flag before
                // setEpgList is called.
                childPosition = lManager.getFixScrollPos();
                Item currentChannel = (Item) currentChannelAdapter.getItem(childPosition);
                cid = currentChannel.getCid();
                fragmentEpg.cid = cid;
                fragmentEpg.isArc = currentChannel.isHaveArc();
                fragmentEpg.setEpgList(cid, childPosition, force);
            }

        });
        tvDateSlider.setOnClickListener(this);

        btnDateSliderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment owns the day value; e.g. 0 becomes -1, which goes to setCurrentDate
                // before the list for the current channel is reloaded. No bound is applied here.
                setCurrentDay(getCurrentDay() - 1);
                fragmentEpg.setCurrentDate(getCurrentDay());
                fragmentEpg.setEpgList(cid, childPosition, force);
            }
        });

        btnDateSliderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentDay(getCurrentDay() + 1);
                fragmentEpg.setCurrentDate(getCurrentDay());
                fragmentEpg.setEpgList(cid, childPosition, force);
            }
        });

        // Created after the listeners, which only touch it when they fire. Its first archive flag
        // comes from the intent, and later values come from the scroll listener.
        fragmentEpg = new FragmentEpg();
        fragmentEpg.cid = cid;
        fragmentEpg.childPosition = childPosition;
        fragmentEpg.isArc = getIntent().getBooleanExtra("arc", false);
        // Replacing the frame's content puts in a new fragment each time onCreate runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_epg_fragment_layout, fragmentEpg).commit();
    }

    public int getCurrentDay() {
      // Day state lives in the fragment, so these accessors delegate to it and need the fragment
      // to exist first.
      return fragmentEpg.getCurrentDay();
    }

    public void setCurrentDay(int currentDay) {
       fragmentEpg.setCurrentDay(currentDay);
    }

    public void onClick(View v) {
        // Only the date text opens the picker; the chosen date comes back through onDateSet.
        if (v.getId() == R.id.tv_date_slider_act) {
            DatePopup newFragment = new DatePopup();
            newFragment.setListener(EpgActivity.this);
            newFragment.show(fragmentEpg.getFragmentManager(), "datePicker");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Forwards the picked date to the fragment, which sets its own day from it.
        fragmentEpg.dateSet(year, month, day);
    }

    /**
     * Click epg info handler
     *
     * @param adapterView       adapter
     * @param selectedItemView  view
     * @param selectedItemIndex item index
     * @param id                id
     */
    public void onItemClick(AdapterView<?> adapterView, View selectedItemView, int selectedItemIndex, long id) {
        Item epgItem = (Item) adapterView.getItemAtPosition(selectedItemIndex);
        PlayInfoItem currentPlay = new PlayInfoItem();

        if (selectedItemIndex + 1 < adapterView.getCount()) {
            Item nextItem = (Item) adapterView.getItemAtPosition(selectedItemIndex + 1);
        }

        // 1209600 seconds is 14 days, so only archive entries that started at most that long ago
        // are requested; e.g. an entry that started 15 days (1296000 s) ago is ignored. The
        // presenter fetches the stream address while the main activity shows its wait dialog.
        if (epgItem.isHaveArc() && (System.currentTimeMillis() / 1000 - epgItem.getStartL()) <= 1209600) {
            Bundle args = new Bundle();
            args.putSerializable("bundle", epgItem);
            presenter.getChannelUrl(epgItem);
            MainActivity.getInstance().waitDialog(null, null);
        }
    }

    /**
     * Convert time
     *
     * @param timeStamp
     * @return
     */
    private String convertTime(int timeStamp) {
        String dateTimeValue;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date netDate = new Date();
        netDate.setTime(1474351200);
        dateTimeValue = dateFormat.format(netDate);

        return dateTimeValue;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language helper is run on the incoming context before that context is attached as
        // the base.
        LanguageHelper.chooseLangContext(newBase);
        super.attachBaseContext(newBase);
    }

}
