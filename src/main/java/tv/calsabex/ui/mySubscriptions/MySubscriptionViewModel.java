/*
 * Reads and inserts subscription records in the local SQLite store. Each call opens its own
 * DatabaseHelper connection and closes it before returning.
 */
package tv.calsabex.ui.mySubscriptions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.ViewModel;

import java.util.List;

import tv.calsabex.database.DatabaseHelper;
import tv.calsabex.models.Subscription;

public class MySubscriptionViewModel extends ViewModel {

    public List<Subscription> getSubscription(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        List<Subscription> subscriptionList = db.getSubscription(sqLiteDatabase);
        sqLiteDatabase.close();
        return subscriptionList;
    }

    public void addSubscription(Context context, Subscription subscription) {

        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // A login that is already in the subscription table's login column is skipped, so this
        // path stores each login at most once.
        if (!DatabaseHelper.valueExistsInDb(sqLiteDatabase, "subscription",
                "login", subscription.getLogin())) {
            db.addSubscription(sqLiteDatabase, subscription);
        }
        sqLiteDatabase.close();
    }
}
