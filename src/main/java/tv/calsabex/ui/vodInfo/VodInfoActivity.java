/*
 * Shows the detail screen for one video-on-demand title. onCreate wires the views and sends a
 * getVodInfo request through the presenter, which must already have been supplied by getPresenter.
 * The reply arrives at setPhoneVodInfo. That method fills the texts, poster, stills and
 * related-titles lists, then checks a format toggle, which builds the play buttons. Favorite
 * changes go through VodInfoViewModel, and its LiveData results update the star and
 * vodInfo.favorite. The presenter holds this activity as its listener only between onResume and
 * onPause.
 */
package tv.calsabex.ui.vodInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.URLGenerator;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.interfaces.VodInfoListenerInterface;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.ButtonObj;
import tv.calsabex.models.ObjectVodImages;
import tv.calsabex.models.ObjectVodInfo;
import tv.calsabex.models.ObjectVodVideos;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.login.LoginActivity;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.vodInfo.filmStills.FilmStillRecyclerAdapter;
import tv.calsabex.ui.vodInfo.moreFilms.MoreFilmsRecyclerAdapter;

public class VodInfoActivity extends BaseActivity implements VodInfoListenerInterface {

    TextView filmName,filmNameOrig,filmGenre,rateImdb,rateFilmweb,filmDescription,filmActors,filmYear,filmDirector,filmCountry;
    ImageView vodItemPoster;
    RatingBar ratingBar;
    ImageButton btn_fav;
    LinearLayout buttonContainer;
    private ScrollView scrollView;
    String SID, filmId, filmIdStandart, filmIdHd, filmIdEco;
    /**
     * Static, yet rebuilt from the application context on every onCreate.
     */
    private static URLGenerator urlGenerator;
    private RelativeLayout dummy;
    AppCompatButton btnReference;
    private ToggleButton tvButton,dvdButton,hdButton;
    Toolbar toolbar;
    private Presenter presenter;
    private String category;
    private List<VodItemBean> vodItemBeanList;
    /**
     * Starts as an empty ObjectVodInfo and is replaced whenever setPhoneVodInfo delivers data; the
     * favorite click and the toggle handler both read it.
     */
    public ObjectVodInfo vodInfo = new ObjectVodInfo();
    private RecyclerView filmStillRecyclerView, moreFilmsRecyclerView;
    private MainActivity mainActivity;
    private VodInfoViewModel viewModel;

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_info);

        viewModel = ViewModelProviders.of(this).get(VodInfoViewModel.class);
        scrollView = findViewById(R.id.scr_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar starts transparent over the poster; the scroll listener below switches it to
        // colorPrimary once the content moves.
        toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        urlGenerator = new URLGenerator(getApplicationContext());

        filmName = findViewById(R.id.film_name);
        filmNameOrig = findViewById(R.id.film_name_orig);
        filmGenre = findViewById(R.id.film_genre);
        rateImdb = findViewById(R.id.vod_imdb_ratio_label);
        rateFilmweb = findViewById(R.id.vod_filmweb_ratio_label);
        filmActors = findViewById(R.id.film_actors);
        filmYear = findViewById(R.id.film_year);
        filmDirector = findViewById(R.id.film_director);
        filmCountry = findViewById(R.id.film_country);
        filmDescription = findViewById(R.id.film_description);
        vodItemPoster=findViewById(R.id.vod_item_poster);
        buttonContainer = findViewById(R.id.button_container);
        ratingBar = findViewById(R.id.vod_star_rating);
        dummy = findViewById(R.id.vod_info_dummy);
        btn_fav = findViewById(R.id.fab_fav);
        tvButton = findViewById(R.id.tv_button);
        dvdButton = findViewById(R.id.dvd_button);
        hdButton = findViewById(R.id.hd_button);
        filmStillRecyclerView = findViewById(R.id.recycler_film_stills);
        // Both the stills list and the related-titles list scroll sideways.
        filmStillRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moreFilmsRecyclerView = findViewById(R.id.recycler_more_films);
        moreFilmsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Chooses add or remove from the cached favorite string. The string and the star icon
        // change only in the observers below, once the server confirms.
        btn_fav.setOnClickListener(v -> {
            if(!vodInfo.favorite.equals("true"))
                viewModel.vodFavoriteAdd(presenter.getSID(), vodInfo.id);
            else
                viewModel.vodFavoriteRemove(presenter.getSID(), vodInfo.id);
        });

        viewModel.getFavoriteAddMutableLiveData().observe(this, aBoolean -> {
            // False means the repository call did not succeed; icon, flag and message stay as they
            // were.
            if(!aBoolean){
                return;
            }
            btn_fav.setImageResource(R.drawable.ic_baseline_star_36);
            vodInfo.favorite = "true";

            // The localized template is filled with the title name, e.g. a template with one %s
            // placeholder gets vodInfo.name.
            String fav_add_message = String.format(Presenter.getString(getApplicationContext(), "fav_add_message"), vodInfo.name);
            Toast.makeText(getApplicationContext(), fav_add_message, Toast.LENGTH_LONG).show();
        });

        viewModel.getFavoriteRemoveMutableLiveData().observe(this, aBoolean -> {
            if(!aBoolean){
                return;
            }
            btn_fav.setImageResource(R.drawable.ic_baseline_star_outline_36);
            vodInfo.favorite = "false";
            String fav_remove_message = String.format(Presenter.getString(getApplicationContext(), "fav_remove_message"), vodInfo.name);
            Toast.makeText(getApplicationContext(), fav_remove_message, Toast.LENGTH_LONG).show();
        });

        // All three toggles share one handler, which makes them behave like a single-choice group.
        tvButton.setOnCheckedChangeListener((compoundButton, isChecked) -> checkedToggleButtonVodInfo(compoundButton, isChecked));

        dvdButton.setOnCheckedChangeListener((compoundButton, isChecked) -> checkedToggleButtonVodInfo(compoundButton, isChecked));

        hdButton.setOnCheckedChangeListener((compoundButton, isChecked) -> checkedToggleButtonVodInfo(compoundButton, isChecked));

        // View.setOnScrollChangeListener exists only from API 23 (M); below that the toolbar
        // simply stays transparent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Any offset past the top turns the bar opaque; scrolling back to exactly 0
                    // makes it transparent again.
                    if (scrollY > 0) {
                        toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                    } else {
                        toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
                    }
                }
            });
        }

        Bundle extras = new Bundle();
        // The title id arrives in the launching intent as "fid" and is forwarded to the request
        // under the key "mid".
        extras.putString("mid", getIntent().getStringExtra("fid"));

        vodItemBeanList = new ArrayList<>();
        // The related titles and the category are kept only to hand them to
        // MoreFilmsRecyclerAdapter once the info arrives.
        vodItemBeanList = getIntent().getParcelableArrayListExtra("vodItems");
        category = getIntent().getStringExtra("category");
        // Fires the info request; the answer comes back through setPhoneVodInfo,
        // setPhoneVodInfoNetworkError or setPhoneVodInfoLogInAnotherClient.
        presenter.setViewRequest(RequestTypes.getVodInfo, extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for presenter callbacks while visible; onPause clears the registration again.
        presenter.setPhoneVodInfoListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.setPhoneVodInfoListener(null);
    }

    @Override
    public void setPhoneVodInfo(ObjectVodInfo o) {
        // setContent reads only its argument, so it may run before vodInfo is reassigned on the
        // next line.
        setContent(o);
        vodInfo = o;

        toolbar.setTitle(vodInfo.name);
        toolbar.setSubtitle(vodInfo.nameOrig);
        // The placeholder covering the screen is hidden only after real data is present.
        dummy.setVisibility(View.GONE);
        FilmStillRecyclerAdapter stillRecyclerAdapter = new FilmStillRecyclerAdapter();
        List<ObjectVodImages> imagesList = new ArrayList<>();
        // Images typed "poster" are left out of the stills strip; the poster itself is loaded into
        // vodItemPoster by setContent.
        for(ObjectVodImages image: vodInfo.images){
            if(!image.type.equals("poster")){
                imagesList.add(image);
            }
        }
        stillRecyclerAdapter.setItems(imagesList);
        filmStillRecyclerView.setAdapter(stillRecyclerAdapter);

        MoreFilmsRecyclerAdapter adapter = new MoreFilmsRecyclerAdapter();
        adapter.setItems(vodItemBeanList);
        adapter.setCategory(category);
        moreFilmsRecyclerView.setAdapter(adapter);

        // Picks the starting format from the account bitrate name, case-insensitively: "Eco" or
        // "ECO_low" hides HD and checks DVD, anything else checks HD. Checking a toggle fires
        // checkedToggleButtonVodInfo, which is what creates the first play buttons.
        if (presenter.getBitrateName().toLowerCase().contains("eco")) {
            hdButton.setVisibility(View.GONE);
            dvdButton.setChecked(true);
        }else {
            hdButton.setChecked(true);
        }
    }

    @Override
    public void setPhoneVodInfoNetworkError() {
        // On a failed request the user can only acknowledge, and OK closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.text_error));
        builder.setMessage(getResources().getString(R.string.message_network_error));

        builder.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Showing a dialog on an activity that is already finishing could fail because its window
        // may be going away, so it is skipped then.
        if (!this.isFinishing()){
            alertDialog.show();
        }
    }

    @Override
    public void setPhoneVodInfoLogInAnotherClient() {
        // Another session took over the account, so this screen hands off to the login screen.
        anotherClientLoggedIn();
    }

    /**
     * Builds one full-width play button, 46dp tall with 3dp vertical margins, labelled "title -
     * format", e.g. "Part 1 - hd". A tap packs the title and the button's videos into an Item and
     * opens PlayerActivity in vod mode.
     */
    private Button playButton(ButtonObj buttonObj){
        final Button button = new Button(this);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToInt(46));
        buttonLayoutParams.setMargins(0, dpToInt(3),0, dpToInt(3));
        button.setLayoutParams(buttonLayoutParams);
        button.setPadding(0,0,0,0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        button.setTextColor(getResources().getColor(R.color.font_color_white));
        button.setText(buttonObj.getTitle()+" - "+ buttonObj.getFormat());
        // SRC mode replaces the default background pixels with colorPrimary instead of tinting
        // them.
        button.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC);
        button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp), null, null, null);

        // Re-enables the button after a short delay to block repeated taps
        final Runnable mFadeOut = new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setName(vodInfo.name);
                item.setIcon(vodInfo.poster);
                // The id comes from the chosen video entry, not from vodInfo.id, so each button
                // opens its own video.
                item.setFilmId(buttonObj.getId());
                item.setLive(false);
                item.setVideo(true);
                item.setTitle(buttonObj.getTitle());
                item.setVideosList(buttonObj.getVideos());

                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                // REORDER_TO_FRONT brings an existing PlayerActivity instance forward instead of
                // stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("player_type", "vod");
                intent.putExtra("bundle", item);
                startActivity(intent);
                // The button stays disabled for 1000 ms after launching, and mFadeOut turns it
                // back on.
                button.setEnabled(false);
                button.postDelayed(mFadeOut, 1000);
            }
        });

        return button;
    }

    private void setContent(ObjectVodInfo o){
        // The IMDb rating is truncated to a whole number for the bar, e.g. 7.8 gives progress 7 of
        // max 10.
        int numberRatingBar = (int)o.getRateImdbFloat().floatValue();
        filmName.setText(o.name);
        filmNameOrig.setText(o.nameOrig);
        rateFilmweb.setText(o.rateKinopoisk);
        rateImdb.setText(o.rateImdb);
        ratingBar.setMax(10);
        ratingBar.setProgress(numberRatingBar);
        filmGenre.setText(o.genreStr);
        filmActors.setText(o.actors);
        filmYear.setText(o.year);
        filmDirector.setText(o.director);
        filmCountry.setText(o.country);
        filmDescription.setText(o.description);
        // Any value other than exactly "true" shows the outline star.
        if(!o.favorite.equals("true")) {
            btn_fav.setImageResource(R.drawable.ic_baseline_star_outline_36);
        } else {
            btn_fav.setImageResource(R.drawable.ic_baseline_star_36);
        }
        // The favorite button is shown only after there is a title to act on.
        btn_fav.setVisibility(View.VISIBLE);
        // Picasso fetches the poster asynchronously and sets it on the image view when ready.
        Picasso.with(getApplicationContext()).load(o.poster).into(vodItemPoster);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Drops the listener right away rather than waiting for onPause, so a late reply is
            // not routed to a closing screen.
            presenter.setPhoneVodInfoListener(null);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private int dpToInt(int dp){
        // Converts dp to pixels for the current density and truncates, e.g. 46dp at density 2.0
        // gives 92px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    /**
     * Rebuilds the play buttons for the checked format. The container is always emptied first, so
     * unchecking leaves it empty. Checking one toggle unchecks the other two, and their nested
     * calls only clear the still-empty container before this call adds its buttons.
     */
    private void checkedToggleButtonVodInfo(CompoundButton compoundButton,boolean isChecked){
        buttonContainer.removeAllViews();
        if(vodInfo!=null) {
            if (tvButton.equals(compoundButton)) {
                if (isChecked) {
                    dvdButton.setChecked(false);
                    hdButton.setChecked(false);
                    ArrayList<ObjectVodVideos> videosObjToButtons = new ArrayList<>();
                    for (ObjectVodVideos o: vodInfo.videos) {
                        // Formats are matched exactly and case-sensitively; each matching video
                        // adds one button, in the order of vodInfo.videos.
                        if (o.format.equals("tv")) {
                            videosObjToButtons.add(o);
                            buttonContainer.addView(playButton(new ButtonObj(o.id, o.title, o.format, videosObjToButtons)));
                        }
                    }
                }
            } else if (dvdButton.equals(compoundButton)) {
                if (isChecked) {
                    tvButton.setChecked(false);
                    hdButton.setChecked(false);
                    ArrayList<ObjectVodVideos> videosObjToButtons = new ArrayList<>();
                    for (ObjectVodVideos o: vodInfo.videos) {
                        if (o.format.equals("dvd")) {
                            videosObjToButtons.add(o);
                            buttonContainer.addView(playButton(new ButtonObj(o.id, o.title, o.format, videosObjToButtons)));
                        }
                    }
                }
            } else if (hdButton.equals(compoundButton)) {
                if (isChecked) {
                    tvButton.setChecked(false);
                    dvdButton.setChecked(false);
                    ArrayList<ObjectVodVideos> videosObjToButtons = new ArrayList<>();
                    for (ObjectVodVideos o: vodInfo.videos) {
                        if (o.format.equals("hd")) {
                            videosObjToButtons.add(o);
                            buttonContainer.addView(playButton(new ButtonObj(o.id, o.title, o.format, videosObjToButtons)));
                        }
                    }
                }
            }
        }
    }

    private void anotherClientLoggedIn(){

        showLoginActivity();

        // The message text is looked up by key through Presenter.getString and shown after the
        // login screen has been requested.
        Toast.makeText(this, Presenter.getString(this,"message_another_client_was_logged"), Toast.LENGTH_LONG).show();

    }

    public void showLoginActivity() {
        // finish only marks this activity to close, so the login screen is still started from it
        // on the next line.
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
