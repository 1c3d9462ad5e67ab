/*
 * Holds the metadata of one video-on-demand entry as plain strings, with getters and setters, plus
 * public paging counters and a type tag. The name field reads a string resource through
 * IpTvPlayer's static context as each instance is built. VodVideoListAdapter reads the poster,
 * name, year and genre fields to fill a list row.
 */
package tv.calsabex.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.calsabex.R;
import tv.calsabex.presenter.IpTvPlayer;

public class VodItem implements Serializable {

    /**
     * Leaves every field at its declared default: id "0", name set to the search_no_result text,
     * and the other strings null. VodVideoListAdapter.getItemByPos returns an instance like this
     * when its list is empty.
     */
    public VodItem() {
    }

    public VodItem(JSONObject jsonObject) {
    }

    /**
     * Returns "" instead of null, so callers need no null check. The field starts as "0", so ""
     * comes back only after setId(null).
     */
    public String getId() {
        return this.id != null ? this.id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDtModify() {
        return dtModify;
    }

    public void setDtModify(String dtModify) {
        this.dtModify = dtModify;
    }

    public String getDtCreate() {
        return dtCreate;
    }

    public void setDtCreate(String dtCreate) {
        this.dtCreate = dtCreate;
    }


    /**
     * Unless a setter replaced it, returns the search_no_result text captured at construction, in
     * whatever locale the resources had at that moment.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOrig() {
        return nameOrig;
    }

    public void setNameOrig(String nameOrig) {
        this.nameOrig = nameOrig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewed() {
        return viewed;
    }

    public void setViewed(String viewed) {
        this.viewed = viewed;
    }

    /**
     * Null until set. String.format in the list adapter renders a null year as the text "null".
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getRateImdb() {
        return rateImdb;
    }

    public void setRateImdb(String rateImdb) {
        this.rateImdb = rateImdb;
    }

    public String getRateKinopoisk() {
        return rateKinopoisk;
    }

    public void setRateKinopoisk(String rateKinopoisk) {
        this.rateKinopoisk = rateKinopoisk;
    }

    public String getRateMpaa() {
        return rateMpaa;
    }

    public void setRateMpaa(String rateMpaa) {
        this.rateMpaa = rateMpaa;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public String getAwards() {
        return awards;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getRateBlood() {
        return rateBlood;
    }

    public void setRateBlood(String rateBlood) {
        this.rateBlood = rateBlood;
    }

    public String getRateViolence() {
        return rateViolence;
    }

    public void setRateViolence(String rateViolence) {
        this.rateViolence = rateViolence;
    }

    public String getRateObsence() {
        return rateObsence;
    }

    public void setRateObsence(String rateObsence) {
        this.rateObsence = rateObsence;
    }

    public String getRatePorn() {
        return ratePorn;
    }

    public void setRatePorn(String ratePorn) {
        this.ratePorn = ratePorn;
    }

    public String getRateHorror() {
        return rateHorror;
    }

    public void setRateHorror(String rateHorror) {
        this.rateHorror = rateHorror;
    }

    public String getPassProtect() {
        return passProtect;
    }

    public void setPassProtect(String passProtect) {
        this.passProtect = passProtect;
    }

    public String getVis() {
        return vis;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    public String getVideoData() {
        return videoData;
    }

    public void setVideoData(String videoData) {
        this.videoData = videoData;
    }

    /**
     * Holds the value that the adapter passes to Presenter.urlGenerator.getImageUrl, not
     * necessarily a full URL.
     */
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Forms the second half of the adapter's "year, genre" line.
     */
    public String getGenreStr() {
        return genreStr;
    }

    public void setGenreStr(String genreStr) {
        this.genreStr = genreStr;
    }

    /**
     * This initializer runs for every new instance. IpTvPlayer.getAppContext() returns null until
     * IpTvPlayer.onCreate has run, so building a VodItem before then throws NullPointerException.
     */
    String name = IpTvPlayer.getAppContext().getString(R.string.search_no_result);
    /**
     * None of these has a default, so each stays null until its setter is called.
     */
    String nameOrig, description, viewed, year, rateImdb, rateMpaa, rateKinopoisk,
            country, director, scenario, actors, studio, holder, awards, budget, rateBlood, rateViolence, rateObsence, ratePorn,
            rateHorror, passProtect, vis, videoData, poster, genreStr, dtModify, dtCreate;
    /**
     * Public fields with no accessors. The counters are zero and type is "" until assigned
     * directly.
     */
    public String type = "";
    public int total = 0;
    public int count = 0;
    public int page = 0;
    public int totalPage = 0;
    String groupId = "";

    /**
     * The default "0" is what getId returns for an item that was never given an id.
     */
    String id = "0";

    private JSONArray rows = null;


}
