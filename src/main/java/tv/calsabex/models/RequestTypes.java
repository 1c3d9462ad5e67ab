/*
 * Lists the kinds of server requests and outcomes the app distinguishes, such as login, channel
 * and VOD queries, settings changes, logout and networkError. Each constant's name() returns the
 * identifier exactly as written.
 */
package tv.calsabex.models;

public enum RequestTypes {
    login,
    getChannelList,
    getVodFavList,
    getVodList,
    getVodFiltersList,
    getVodGenres,
    getVodUrl,
    updateArcPlayInfo,
    getChannelUrl,
    changeParentCode,
    getSettingsParent,
    setSettings,
    commitParentManager,
    commitVodSettings,
    logout,
    networkError,
    getVodInfo,
    getEpgList,
    clearVodList,
    getTestAccount,
    getEpgGridData,
    trialIsGranted,
    getFullListChannels,
    setLocale,
    getServiceProtocol,
    getEpgCurrent,
    getVodSettingsParent, updatePlayerInfo,
}
