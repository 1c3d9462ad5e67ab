/*
 * Runs a support chat: it loads the ticket's messages from the API into a chat list, refreshes
 * them every 60 seconds, and sends what the user types. onCreate reads SUPPORT_TOKEN from the
 * default preferences into a static field, binds the adapter to the list, does a first load and
 * schedules a repeating Runnable on a Handler. Each load clears the adapter and adds back every
 * message returned, so on the next refresh the server's list replaces messages that were only
 * added locally. The refresh is cancelled on back, on the up button and in onDestroy.
 */
package tv.calsabex.ui.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.Date;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.Message;
import tv.calsabex.models.ObjectSupportMessages;
import tv.calsabex.models.User;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;

public class SupportActivity extends BaseActivity implements
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener,
        MessagesListAdapter.OnLoadMoreListener,
        MessagesListAdapter.SelectionListener {

    /**
     * Puts the toolbar title inside a nested "bundle" extra, which is the shape onCreate reads.
     */
    public static void open(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", Presenter.getString(context, "menu_support"));
        context.startActivity(new Intent(context, SupportActivity.class).putExtra("bundle", bundle));
    }

    public Presenter presenter;
    /**
     * Built at field initialization from the application context, so it is ready before onCreate
     * runs.
     */
    private SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    private MessagesList messagesList;
    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Message> messagesAdapter;


    /**
     * Messages whose user id matches this value are drawn as the user's own; it equals the
     * server's sender id 0, shown as "Client".
     */
    protected final String senderId = "0";
    private ProgressBar progress;
    /**
     * Static so the static sendMessage can reach it; it holds whatever the newest instance stored
     * in onCreate.
     */
    private static String support_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);
        this.messagesList = findViewById(R.id.messagesList);
        // initAdapter needs messagesList, so it must run after the list is found.
        initAdapter();
        MessageInput input = findViewById(R.id.input);
        input.setInputListener(this);
        input.setTypingListener(this);
        input.setAttachmentsListener(this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(bundle.getBundle("bundle").getString("title"));
        progress = findViewById(R.id.progress_indicator);
        // Empty string when no token has been saved.
        support_token = mSettings.getString("SUPPORT_TOKEN", "");
        getSupportTicketMessages(support_token, "android", messagesAdapter);

        updateTask = new Runnable() {
            @Override
            public void run() {
                // Обновляем данные
                getSupportTicketMessages(support_token, "android", messagesAdapter);
                Log.d("SupportChat", "Auto update messages");
                // Переустанавливаем таймер
                handler.postDelayed(this, 60000);
            }
        };
        // The first refresh comes 60 seconds after the first load; each run then posts itself
        // again.
        handler.postDelayed(updateTask, 60000);

    }

    /**
     * Shows the progress bar and queues the request. When the response has a body, the bar is
     * hidden, the adapter is cleared, and each message is added to the start. Sender 0 becomes
     * "Client" and sender 1 becomes "Support"; other sender ids are skipped. With no body the bar
     * stays visible.
     */
    public void getSupportTicketMessages(String token, String lang, final MessagesListAdapter<Message> messagesAdapter) {
        progress.setVisibility(View.VISIBLE);
        Call<ObjectSupportMessages> call = IpTvPlayer.getCalsabexApi().getSupportTicketMessages(token, lang);
        call.enqueue(new Callback<ObjectSupportMessages>() {
            @Override
            public void onResponse(@NonNull Call<ObjectSupportMessages> call, @NonNull Response<ObjectSupportMessages> response) {
                if (response.body() != null) {
                    progress.setVisibility(View.GONE);
                    messagesAdapter.clear();
                    for (SupportMessage msg : response.body().getMessages()) {
                        // Timestamps are Unix seconds, so 1700000000 becomes 1700000000000 ms for
                        // Date; a value that is not a number makes parseLong throw
                        // NumberFormatException.
                        long unix = Long.parseLong(msg.getTimestamp());
                        Date date = new Date();
                        date.setTime(unix * 1000);
                        if (msg.getSenderId() == 0) {
                            messagesAdapter.addToStart(new tv.calsabex.models.Message(Integer.toString(msg.getMessageId()), new User(Integer.toString(msg.getSenderId()), "Client", "", false), msg.getMessage().trim(), date), true);
                        }
                        if (msg.getSenderId() == 1) {
                            messagesAdapter.addToStart(new tv.calsabex.models.Message(Integer.toString(msg.getMessageId()), new User(Integer.toString(msg.getSenderId()), "Support", "", false), msg.getMessage().trim(), date), true);
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ObjectSupportMessages> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static, so it uses whichever token the newest onCreate stored. A body whose "status" reads
     * "true", as a string or a boolean, is only logged; a network failure shows a toast through
     * the Presenter singleton.
     */
    public static void sendMessage(String message) {
        Call<JsonElement> call = IpTvPlayer.getCalsabexApi().supportSendMessage(support_token, message);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    String status = "status";
                    if (response.body().isJsonObject() && response.body().getAsJsonObject().has(status)) {
                        String jsStatus = "true";
                        JsonElement jsonElement = response.body().getAsJsonObject().get("status");
                        if (jsonElement.getAsString().equals(jsStatus)) {
                            Log.d("TESTTEST", "SENDED");
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                Presenter.getInstance().makeToast(Presenter.getString(IpTvPlayer.getAppContext(), "message_network_error"));
            }
        });
    }

    static String getRandomId() {
        // Low 64 bits of a random UUID as signed decimal text, so the id can be negative; it
        // serves only as the id of a message shown locally.
        return Long.toString(UUID.randomUUID().getLeastSignificantBits());
    }


    @Override
    public void onAddAttachments() {

    }

    @Override
    protected void getPresenter(Presenter presenter) {

    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }

    private Runnable updateTask;


    @Override
    protected void onDestroy() {
        handler.removeCallbacks(updateTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The repeating refresh is stopped here, on the up button and when the screen is destroyed.
        handler.removeCallbacks(updateTask);
        super.onBackPressed();
    }

    /**
     * A Handler created at field initialization is tied to the thread that builds the activity, so
     * the refresh runs there.
     */
    final Handler handler = new Handler();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancels the refresh before finishing, as the back path does.
                handler.removeCallbacks(updateTask);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSelectionChanged(int count) {

    }

    @Override
    public boolean onSubmit(CharSequence input) {
        // Whitespace-only input is not sent. Other input goes to the server and is shown at once
        // as the user's own message. Returning true tells MessageInput the input was accepted,
        // even when it was blank.
        if (!input.toString().trim().isEmpty()) {
            sendMessage(input.toString());
            messagesAdapter.addToStart(
                    new Message(getRandomId(), new User(senderId, "Client", "", true),
                            input.toString()), true);
        }
        return true;
    }

    //We log about every typing action when onStartTyping() called
    @Override
    public void onStartTyping() {
        Log.v("Typing listener", getString(R.string.sample));
    }

    //We log about every stopping of typing process when onStopTyping() called
    @Override
    public void onStopTyping() {
        Log.v("Typing listener", getString(R.string.sample));
    }

    private void initAdapter() {
        // Built with senderId so the user's messages are drawn as outgoing; selection and
        // load-more call back into this activity's empty handlers.
        messagesAdapter = new MessagesListAdapter<>(senderId, imageLoader);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setLoadMoreListener(this);
        // An avatar tap only writes a debug log line.
        messagesAdapter.registerViewClickListener(R.id.messageUserAvatar,
                new MessagesListAdapter.OnMessageViewClickListener<Message>() {
                    @Override
                    public void onMessageViewClick(View view, Message message) {
                        Log.d("TESTEST","sadsadsadsada");
                    }
                });
        this.messagesList.setAdapter(messagesAdapter);
    }

}
