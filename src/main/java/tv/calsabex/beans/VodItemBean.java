/*
 * Holds one descriptive record with titles, year, credits, ratings, flags, a poster path and a
 * list of VideoDataBean entries. Gson fills the fields from JSON using the keys in
 * @SerializedName. Parcelable lets the whole record be written to and rebuilt from an Android
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR is
 * the entry point Android uses to reach that constructor. Most accessors are plain, but getPoster
 * rewrites the stored path into a thumbnail path each time it is read.
 */
package tv.calsabex.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodItemBean implements Parcelable {

    /**
     * Gson matches these keys exactly against the JSON; a key absent from the response leaves its
     * field at the Java default, which is 0, 0f, false or null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("holder")
    private int holder;
    @SerializedName("name")
    private String name;
    @SerializedName("year")
    private int year;
    @SerializedName("director")
    private String director;
    @SerializedName("actors")
    private String actors;
    /**
     * The three rate_imdb, rate_kinopoisk and rate_mpaa values are floats, while the other rate_
     * fields are ints, and the parcel code writes and reads each with the matching width.
     */
    @SerializedName("rate_imdb")
    private float rateImdb;
    @SerializedName("country")
    private String country;
    @SerializedName("vis")
    private String vis;
    @SerializedName("description")
    private String description;
    @SerializedName("name_orig")
    private String nameOrig;
    @SerializedName("viewed")
    private int viewed;
    @SerializedName("rate_kinopoisk")
    private float rateKinopoisk;
    @SerializedName("rate_mpaa")
    private float rateMpaa;
    @SerializedName("scenario")
    private String scenario;
    @SerializedName("studio")
    private int studio;
    @SerializedName("awards")
    private int awards;
    @SerializedName("budget")
    private int budget;
    @SerializedName("rate_blood")
    private int rateBlood;
    @SerializedName("rate_violence")
    private int rateViolence;
    @SerializedName("rate_obsence")
    private int rateObsence;
    @SerializedName("rate_porn")
    private int ratePorn;
    @SerializedName("rate_horror")
    private int rateHorror;
    @SerializedName("pass_protect")
    private boolean passProtect;
    @SerializedName("poster")
    private String poster;
    @SerializedName("genre_str")
    private String genreStr;
    /**
     * The JSON key is "sortorder" with no underscore, so the annotation, not the field name,
     * decides the match.
     */
    @SerializedName("sortorder")
    private int sortOrder;
    @SerializedName("genreboard_genre")
    private String genreBoardGenre;
    /**
     * Gson builds VideoDataBean elements from the generic List type; when the key is missing the
     * list stays null.
     */
    @SerializedName("video_data")
    private List<VideoDataBean> videoData;
    /**
     * Both timestamps are kept as the raw strings received and are never parsed in this class.
     */
    @SerializedName("dt_modify")
    private String dtModify;
    @SerializedName("dt_create")
    private String dtCreate;

    /**
     * The read order here must match writeToParcel field for field and type for type. A Parcel has
     * no field names, so a swapped or missing read shifts every value after it. videoData travels
     * last, as a list of serialized entries.
     */
    protected VodItemBean(Parcel in) {
        id = in.readInt();
        dtModify = in.readString();
        dtCreate = in.readString();
        name = in.readString();
        nameOrig = in.readString();
        description = in.readString();
        viewed = in.readInt();
        year = in.readInt();
        rateImdb = in.readFloat();
        rateKinopoisk = in.readFloat();
        rateMpaa = in.readFloat();
        country = in.readString();
        director = in.readString();
        scenario = in.readString();
        actors = in.readString();
        studio = in.readInt();
        holder = in.readInt();
        awards = in.readInt();
        budget = in.readInt();
        rateBlood = in.readInt();
        rateViolence = in.readInt();
        rateObsence = in.readInt();
        ratePorn = in.readInt();
        rateHorror = in.readInt();
        // One byte stands for the boolean, so any nonzero value reads back as true.
        passProtect = in.readByte() != 0;
        vis = in.readString();
        poster = in.readString();
        genreStr = in.readString();
        sortOrder = in.readInt();
        genreBoardGenre = in.readString();
        // readArrayList returns a raw ArrayList assigned without a type check; the class loader
        // lets Parcel resolve VideoDataBean when it deserializes each entry.
        videoData = in.readArrayList(VideoDataBean.class.getClassLoader());
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds instances from a
     * Parcel; without it, reading a VodItemBean from a Parcel fails.
     */
    public static final Creator<VodItemBean> CREATOR = new Creator<VodItemBean>() {
        @Override
        public VodItemBean createFromParcel(Parcel in) {
            return new VodItemBean(in);
        }

        @Override
        public VodItemBean[] newArray(int size) {
            // Slots start as null and are filled one by one when a typed array is read.
            return new VodItemBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public float getRateImdb() {
        return rateImdb;
    }

    public void setRateImdb(float rateImdb) {
        this.rateImdb = rateImdb;
    }

    public float getRateKinopoisk() {
        return rateKinopoisk;
    }

    public void setRateKinopoisk(float rateKinopoisk) {
        this.rateKinopoisk = rateKinopoisk;
    }

    public float getRateMpaa() {
        return rateMpaa;
    }

    public void setRateMpaa(float rateMpaa) {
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

    public int getStudio() {
        return studio;
    }

    public void setStudio(int studio) {
        this.studio = studio;
    }

    public int getHolder() {
        return holder;
    }

    public void setHolder(int holder) {
        this.holder = holder;
    }

    public int getAwards() {
        return awards;
    }

    public void setAwards(int awards) {
        this.awards = awards;
    }

    public int getBudget() {
        return budget;
    }

    public void setBudget(int budget) {
        this.budget = budget;
    }

    public int getRateBlood() {
        return rateBlood;
    }

    public void setRateBlood(int rateBlood) {
        this.rateBlood = rateBlood;
    }

    public int getRateViolence() {
        return rateViolence;
    }

    public void setRateViolence(int rateViolence) {
        this.rateViolence = rateViolence;
    }

    public int getRateObsence() {
        return rateObsence;
    }

    public void setRateObsence(int rateObsence) {
        this.rateObsence = rateObsence;
    }

    public int getRatePorn() {
        return ratePorn;
    }

    public void setRatePorn(int ratePorn) {
        this.ratePorn = ratePorn;
    }

    public int getRateHorror() {
        return rateHorror;
    }

    public void setRateHorror(int rateHorror) {
        this.rateHorror = rateHorror;
    }

    public boolean isPassProtect() {
        return passProtect;
    }

    public void setPassProtect(boolean passProtect) {
        this.passProtect = passProtect;
    }

    public String getVis() {
        return vis;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    /**
     * The stored list itself is returned, so changes made by the caller show up here and in the
     * next parcel write.
     */
    public List<VideoDataBean> getVideoData() {
        return videoData;
    }

    public void setVideoData(List<VideoDataBean> videoData) {
        this.videoData = videoData;
    }

    /**
     * The stored poster is never changed; the thumbnail form is computed on every call.
     */
    public String getPoster() {
        if (poster != null && poster.length() > 0) {
            // A limit of 3 keeps everything after the second slash in the last part, so deeper
            // paths stay whole.
            String[] tmpPosterStr = poster.split("/", 3);
            // Paths with fewer than two slashes, such as "/x.jpg", split into two parts and are
            // returned unchanged. An empty string or null is also returned as is.
            if (tmpPosterStr.length > 2) {
                // For example, "/posters/a/b.jpg" splits into "", "posters" and "a/b.jpg", which
                // gives "/posters/.thumbs/a/b.jpg". The first part is discarded and a leading
                // slash is always added, so "x/y/z.jpg" becomes "/y/.thumbs/z.jpg".
                return String.format("/%s/.thumbs/%s", tmpPosterStr[1], tmpPosterStr[2]);
            }
        }

        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getGenreStr() {
        return genreStr;
    }

    public void setGenreStr(String genreStr) {
        this.genreStr = genreStr;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getGenreBoardGenre() {
        return genreBoardGenre;
    }

    public void setGenreBoardGenre(String genreBoardGenre) {
        this.genreBoardGenre = genreBoardGenre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format that the Parcel constructor reads back. A
        // new field needs one write here and one read there, each at the same position.
        dest.writeInt(id);
        dest.writeString(dtModify);
        dest.writeString(dtCreate);
        dest.writeString(name);
        dest.writeString(nameOrig);
        dest.writeString(description);
        dest.writeInt(viewed);
        dest.writeInt(year);
        dest.writeFloat(rateImdb);
        dest.writeFloat(rateKinopoisk);
        dest.writeFloat(rateMpaa);
        dest.writeString(country);
        dest.writeString(director);
        dest.writeString(scenario);
        dest.writeString(actors);
        dest.writeInt(studio);
        dest.writeInt(holder);
        dest.writeInt(awards);
        dest.writeInt(budget);
        dest.writeInt(rateBlood);
        dest.writeInt(rateViolence);
        dest.writeInt(rateObsence);
        dest.writeInt(ratePorn);
        dest.writeInt(rateHorror);
        // The boolean is stored as 1 or 0 in a byte.
        dest.writeByte((byte) (passProtect ? 1 : 0));
        dest.writeString(vis);
        // The raw field is written here, not getPoster, so after a round trip the thumbnail
        // rewrite is still applied only once, when the getter is read.
        dest.writeString(poster);
        dest.writeString(genreStr);
        dest.writeInt(sortOrder);
        dest.writeString(genreBoardGenre);
        // writeList records the size and then each element by its runtime type, with VideoDataBean
        // going as Serializable. A null list is written as a marker that readArrayList returns as
        // null.
        dest.writeList(videoData);
    }
}
