/*
 * Set of no-argument hooks, one per model operation such as login, channel and EPG fetches, VOD
 * queries, parent-code changes, settings commits and logout, plus a network error signal;
 * implementers choose what each does.
 */
package tv.calsabex.interfaces;

/**
 * <h1>Model Listener Interface</h1>
 */
public interface ModelListenerInterface {

    void ongetChannelList();
    void ongetEpgCurrent();
    void onLogin();
    void getTestAccount();
    void getEpgGridData();
    void getSettingsParent();
    void getEpgList();
    void getChannelUrl();
    void setSettings();
    void logout();
    void getVodSettingsParent();
    void ongetVodGenres();
    void ongetVodList();
    void getVodInfo();
    void getVodUrl();
    void onServiceProtocol();
    void changeParentCode();
    void commitParentManager();
    void commitVodSettings();
    void updatePlayerInfo();
    void networkError();
}
