/*
 * Shows one channel's programme list for one day in a RecyclerView. The day is kept as currentDay,
 * a day number in the current month, and formatted into dateToPost. setEpgList sends that date
 * with the channel id to the presenter, and the lists come back through the listener registered in
 * onViewCreated. The day changes by arrow buttons on tablets, by pulling the list at its top or
 * bottom, or by a date popup. Tapping a live programme, or an archived one, starts playback: on
 * tablets through the presenter, on phones by opening PlayerActivity. onViewCreated reads
 * presenter and isTablet, so getPresenter must run before it.
 */
package tv.calsabex.ui.epg;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.interfaces.EpgArcListenerInterface;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.EpgRecyclerAdapter;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.DatePopup;
import tv.calsabex.ui.DividerItemDecoration;
import tv.calsabex.ui.ItemClickSupport;
import tv.calsabex.ui.player.PlayerActivity;

public class FragmentEpg extends BaseFragment implements View.OnClickListener, ItemClickSupport.OnItemClickListener{
    static ArrayList<Item> channelList;
    /**
     * Set in onViewCreated, so getInstance returns null until a view has been created, and
     * afterwards the latest one.
     */
    private static FragmentEpg mInstance;
    private RelativeLayout rootEpgFragmentLayout, epgCalendarLayout;
    public RecyclerView listViewEpgArc;
    private ImageButton btnDateSliderLeft, btnDateSliderRight;
    private TextView tvDateSlider, tvName;

    public ProgressBar epgLoading;
    /**
     * Sent as the "arc" flag of every list request; nothing in this class sets it.
     */
    public boolean isArc;
    private boolean isTablet;
    public Presenter presenter;
    private BaseActivity hostActivity;
    /**
     * cid is the channel whose list is requested; the value "0" turns pull-to-refresh loading off.
     * On tablets it is reloaded from presenter.getLastChannel.
     */
    public String cid, childName;
    public int childPosition;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * The selected day as "ddMMyy"; it is sent as "date" and copied onto archived programmes when
     * they are tapped.
     */
    private String dateToPost;
    /**
     * Sent with each request and scrolled to when a list arrives. Arrows, the bottom pull and the
     * popup leave it at 0; a top pull keeps its old value.
     */
    private int positionToScroll;
    public LinearLayoutManager layoutManager;
    /**
     * Set only by a top pull and cleared by the next list that arrives, so only that list is
     * scrolled to its bottom.
     */
    private boolean yesterday = false;
    /**
     * May leave 1..31. Calendar is lenient by default, so in March day 0 formats as the last day
     * of February and day 32 as 1 April.
     */
    public int currentDay = 0;

    public static FragmentEpg getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInstance = this;

        rootEpgFragmentLayout = view.findViewById(R.id.root_epg_fragment_layout);
        epgCalendarLayout = view.findViewById(R.id.epg_calendar_layout);

        tvName = view.findViewById(R.id.name);
        listViewEpgArc = view.findViewById(R.id.list_epg_arc);
        btnDateSliderLeft = view.findViewById(R.id.btn_date_slider_left);
        btnDateSliderRight = view.findViewById(R.id.btn_date_slider_right);
        tvDateSlider = view.findViewById(R.id.tv_date_slider);
        epgLoading = view.findViewById(R.id.progress_epg_loading);
        layoutManager = new LinearLayoutManager(getContext());
        swipeRefreshLayout = view.findViewById(R.id.swipeEpgRefresh);

        listViewEpgArc.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
        listViewEpgArc.setLayoutManager(layoutManager);
        /**
         * SwipyRefreshLayout behaviour
         */
        swipeRefreshLayout.setOnRefreshListener(onSwipeRefreshListener());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);


        ItemClickSupport.addTo(listViewEpgArc).setOnItemClickListener(this);
        tvDateSlider.setOnClickListener(this);

        presenter.setEpgArcListener(epgArcListener());

        // Today's day of month, for example "05" parses to 5.
        currentDay = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        setCurrentDate(currentDay);

        // Phones drop the calendar strip and load at once. Tablets take the last channel and load
        // only when the user picks a day.
        if (!isTablet){
            rootEpgFragmentLayout.removeView(epgCalendarLayout);
            setEpgList(cid, childPosition, force);
        } else {
            cid = presenter.getLastChannel();
            btnDateSliderLeft.setOnClickListener(this);
            btnDateSliderRight.setOnClickListener(this);
        }

    }

    /**
     * Shows the received programmes and scrolls to the live one (to the end of a day reached by a
     * pull down, else to positionToScroll). The adapter is reused once
     * created, so the scroll position and decorations persist between days.
     */
    private EpgArcListenerInterface epgArcListener(){
        return new EpgArcListenerInterface() {
            @Override
            public void setEpgArcData(ArrayList<Item> list) {
                epgLoading.setVisibility(View.GONE);
                if (listViewEpgArc.getAdapter() != null) {
                    ((EpgRecyclerAdapter)listViewEpgArc.getAdapter()).updateList(list);
                } else {
                    listViewEpgArc.setAdapter(new EpgRecyclerAdapter(getContext(), list));
                }
                // the day's position first; the live programme, or the end of a previous day, wins
                listViewEpgArc.scrollToPosition(positionToScroll);
                ((EpgRecyclerAdapter)listViewEpgArc.getAdapter()).scrollToLive();
                // Runs after scrollToLive, so a previous day reached by a top pull ends at its
                // last programme.
                if (yesterday) {
                    yesterday = false;
                    ((EpgRecyclerAdapter)listViewEpgArc.getAdapter()).scrollToBottom();
                }
            }
        };

    }


    @Override
    protected void hostActivity(BaseActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
        this.isTablet = presenter.isTablet;
    }
    public SwipyRefreshLayout.OnRefreshListener onSwipeRefreshListener(){
        return  new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The refresh spinner is stopped below even when cid is "0" and nothing loads.
                if (!cid.equals("0")) {
                    switch (direction) {
                        case BOTTOM:
                            // Bottom pull moves to the next day and starts from its first row.
                            currentDay++;
                            setCurrentDate(currentDay);
                            positionToScroll = 0;
                            setEpgList(cid, childPosition, force);
                            break;
                        case TOP:
                            // Top pull moves to the previous day; the flag set here makes the
                            // arriving list scroll to its end.
                            yesterday = true;
                            currentDay--;
                            setCurrentDate(currentDay);
                            setEpgList(cid, childPosition, force);
                            break;
                    }

                    Presenter.debugOut("swipe up/down: " + cid);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }
    public int getCurrentDay(){
        return currentDay;
    }
    public void setCurrentDay(int day){
        this.currentDay = day;
    }
    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

        // getStartL is treated as seconds and compared with currentTimeMillis / 1000; 1209600 is
        // 14 × 86400.
        Item itemEpg = ((EpgRecyclerAdapter)recyclerView.getAdapter()).getItemEpg(position);

        // archive is available for two weeks
        if (itemEpg.isHaveArc() && ((System.currentTimeMillis() / 1000L) - itemEpg.getStartL()) <= 1209600L){
            itemEpg.setFromArc(true);
            itemEpg.setHaveArc(true);
            itemEpg.setDateToPost(dateToPost);
        } else if (!itemEpg.isLive()){
            return;
        } else {
            itemEpg.setFromArc(false);
        }
        // These values are attached to the item before it is played, whether on a tablet or
        // through PlayerActivity.
        itemEpg.setPos(childPosition);
        itemEpg.setParentCode(presenter.getParentCode());
        itemEpg.setNewProgram(true);
        // The parent code is copied onto the item first, then dropped from the presenter unless
        // the programme is protected.
        if (!itemEpg.isProtect()){
            presenter.setParentCode(null);
        }
        // Stored so that onClick, which rereads the last channel, uses the channel just played.
        presenter.setLastChannel(itemEpg.getCid());

        Log.d("PLAYER-TEST", "EPG click: " + isTablet);
        if (isTablet) {
            presenter.getChannelUrl(itemEpg);
        } else {

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            // REORDER_TO_FRONT brings a running PlayerActivity forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("player_type",  "tv");
            intent.putExtra("bundle", itemEpg);

            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        // Every click, including on the date label, first takes the channel from the presenter.
        cid = presenter.getLastChannel();

        switch (v.getId()){
            case R.id.btn_date_slider_left:
                currentDay--;
                setCurrentDate(currentDay);
                positionToScroll = 0;
                setEpgList(cid, childPosition, force);
                break;
            case R.id.btn_date_slider_right:
                currentDay++;
                setCurrentDate(currentDay);
                positionToScroll = 0;
                setEpgList(cid, childPosition, force);
                break;
            // The popup reports the chosen date through onDateSetListener to dateSet.
            case R.id.tv_date_slider:
                DatePopup datePopup = new DatePopup();
                datePopup.setListener(onDateSetListener());
                datePopup.show(getFragmentManager(), "datePicker");
                break;
        }

    }
    public DatePickerDialog.OnDateSetListener onDateSetListener(){
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                dateSet(year,month,day);
            }
        };
    }
    /**
     * Loads the exact picked date, then turns it back into a day of the current month so that
     * later arrows and pulls step from it. Example: on the 10th, a date three days ahead gives 10
     * + 3 = 13, and one fifteen days back gives -5, which Calendar rolls into the previous month.
     * month is 0-based, as DatePicker supplies and Calendar.set expects.
     */
    public void dateSet(int year, int month, int day){
        formatDate(year, month, day);
        setEpgList(cid, childPosition, force);
        // as a day of the current month, which the date arrows step from
        Calendar picked = Calendar.getInstance();
        picked.set(year, month, day);
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                + Math.round((picked.getTimeInMillis() - System.currentTimeMillis()) / 86400000f);
    }
    /**
     * Uses the current year and month, so an out-of-range day rolls over through the lenient
     * Calendar.
     */
    public void setCurrentDate(int day){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        formatDate(year, month, day);
    }
    /**
     * Produces two strings from one date: "ddMMyy" for requests, such as 050324, and "d MMM yy"
     * for display. On phones the label belongs to the host, which must be an EpgActivity.
     */
    private void formatDate(int year, int month, int day){
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
        dateToPost = sdf.format(c.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM yy");
        String dateToShow = sdf1.format(c.getTime());
        if(isTablet) {
            tvDateSlider.setText(dateToShow);
        } else {
            ((EpgActivity)hostActivity).tvDateSlider.setText(dateToShow);
        }
    }

    /**
     * The "force" value passed by every request here; no code in this class changes it from false.
     */
    boolean force = false;

    /**
     * Reads positionToScroll, dateToPost and isArc as they are at call time, so callers set the
     * date and scroll position before calling.
     */
    public void setEpgList(String cid, int childPosition, boolean force){
        Bundle bundle = new Bundle();
        bundle.putInt("position_to_scroll", positionToScroll);
        bundle.putInt("pos", childPosition);
        bundle.putBoolean("force", force);
        bundle.putString("cid", cid);
        bundle.putString("date", dateToPost);
        bundle.putBoolean("arc", isArc);
        presenter.getEpgList(bundle);
    }


}
