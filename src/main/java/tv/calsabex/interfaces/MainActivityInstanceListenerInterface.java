/*
 * Contract a host screen implements so other code can read its state and drive its UI. Callers
 * query adapter presence and the bitrate and stream server lists, store VOD and account details,
 * and ask for wait, alert, error, parent-settings and login screens. They can also restart the app
 * or reach its Context and TabLayout. Each implementation decides what each call shows.
 */
package tv.calsabex.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import tv.calsabex.models.ObjectLoginInfo;
import tv.calsabex.models.ObjectVodInfo;

/**
 * <h1>InstanceListener</h1>
 * <p>Main activity Instance Listener</p>
 */
public interface MainActivityInstanceListenerInterface {

    boolean adapterIsExist();
    List<String> bitrateSet();
    List<String> streamServerTitleList();
    List<String> bitrateValList();
    List<String> streamServerSet();
    void setVodInfo(ObjectVodInfo object);
    void waitDialog(String title, String text);
    void alertDialog(Context context, String msg, int response, Bundle bundle);
    void onGetError(int code, String msg, Bundle bundle);
    void toastOfSuccessParentCodeChanged();
    void setChannelUrl();
    void showParentSettings(Bundle bundle);
    void showLoginActivity();
    void fillAccountDetailsArray(ObjectLoginInfo object);
    void restartApp();
    Context context();
    TabLayout getTabLayout();
}
