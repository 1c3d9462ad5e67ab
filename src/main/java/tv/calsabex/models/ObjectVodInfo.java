/*
 * Holds the full details of one video-on-demand title, parsed from a JSON response, together with
 * lists of its images, genres and playable videos. The JSON constructor reads everything from a
 * nested "film" object and copies each key only when it is present and not JSON null, so missing
 * keys keep the field's initial default. Most values are kept as strings, even numeric ones; only
 * the length and each video's content id are read as ints. A JSONException ends parsing at the
 * point it is thrown and is only printed. The object then keeps whatever was set before that
 * point, and every later field keeps its default. The class is Serializable so a parsed title can
 * be passed on as a serialized object.
 */
package tv.calsabex.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectVodInfo implements Serializable {

    /**
     * Copied from the constructor argument as given, not read from the JSON.
     */
    public String sid = "";
    public String id = "0";
    public String dtModify = "";
    public String name = "";
    public String nameOrig = "";
    public String viewed = "0";
    public String description = "0";
    public String year = "0";
    public String rateImdb = "0";
    public String rateKinopoisk = "0";
    public String rateMpaa = "0";
    public String country = "";
    public String director = "";
    public String scenario = "";
    public String actors = "";
    public String studio ="0";
    public String holder ="0";
    public String awards ="0";
    public String budget ="0";
    public String rateBlood ="0";
    public String rateViolence ="0";
    public String rateObsence ="0";
    public String rateObscene ="0";
    public String ratePorn ="0";
    public String rateHorror ="0";
    /**
     * These three lists stay null unless the "film" object has the matching key. A present but
     * empty array gives an empty list.
     */
    public java.util.List<ObjectVodImages> images;
    public java.util.List <ObjectVodGenres> genres;
    public java.util.List <ObjectVodVideos> videos;
    public String passProtect = "false";
    public String favorite = "false";
    public String poster = "";
    /**
     * Read with getInt, unlike the string fields, so a non-numeric value throws and aborts the
     * rest of the parsing.
     */
    public int lenght = 0;
    public String genreStr = "";

    /**
     * Leaves every field at its default and the three lists null.
     */
    public ObjectVodInfo() {
    }
    public ObjectVodInfo(JSONObject jsonObject, String sid,String host) {
        try {
            this.sid = sid;
            // Without a "film" key the constructor sets only sid.
            if (jsonObject.has("film")) {
                JSONObject jsonObjectItem = jsonObject.getJSONObject("film");
                // Every scalar key uses the same pattern. The has() check avoids an exception for
                // a missing key, and the isNull() check makes an explicit JSON null behave like an
                // absent key, so the default stays rather than a null value being read.
                if (jsonObjectItem.has("id") && (jsonObjectItem.isNull("id")==false)) this.id = jsonObjectItem.getString("id");
                if (jsonObjectItem.has("dt_modify") && (jsonObjectItem.isNull("dt_modify")==false)) this.dtModify = jsonObjectItem.getString("dt_modify");
                if (jsonObjectItem.has("name") && (jsonObjectItem.isNull("name")==false)) this.name = jsonObjectItem.getString("name");
                if (jsonObjectItem.has("name_orig") && (jsonObjectItem.isNull("name_orig")==false)) this.nameOrig = jsonObjectItem.getString("name_orig");
                if (jsonObjectItem.has("viewed") && (jsonObjectItem.isNull("viewed")==false)) this.viewed = jsonObjectItem.getString("viewed");
                if (jsonObjectItem.has("description") && (jsonObjectItem.isNull("description")==false)) this.description = jsonObjectItem.getString("description");
                if (jsonObjectItem.has("year") && (jsonObjectItem.isNull("year")==false)) this.year = jsonObjectItem.getString("year");
                if (jsonObjectItem.has("rate_imdb") && (jsonObjectItem.isNull("rate_imdb")==false)) this.rateImdb = jsonObjectItem.getString("rate_imdb");
                if (jsonObjectItem.has("rate_kinopoisk") && (jsonObjectItem.isNull("rate_kinopoisk")==false)) this.rateKinopoisk = jsonObjectItem.getString("rate_kinopoisk");
                if (jsonObjectItem.has("rate_mpaa") && (jsonObjectItem.isNull("rate_mpaa")==false)) this.rateMpaa = jsonObjectItem.getString("rate_mpaa");
                if (jsonObjectItem.has("country") && (jsonObjectItem.isNull("country")==false)) this.country = jsonObjectItem.getString("country");
                if (jsonObjectItem.has("director") && (jsonObjectItem.isNull("director")==false)) this.director = jsonObjectItem.getString("director");
                if (jsonObjectItem.has("scenario") && (jsonObjectItem.isNull("scenario")==false)) this.scenario = jsonObjectItem.getString("scenario");
                if (jsonObjectItem.has("actors") && (jsonObjectItem.isNull("actors")==false)) this.actors = jsonObjectItem.getString("actors");
                if (jsonObjectItem.has("studio") && (jsonObjectItem.isNull("studio")==false)) this.studio = jsonObjectItem.getString("studio");
                if (jsonObjectItem.has("holder") && (jsonObjectItem.isNull("holder")==false)) this.holder = jsonObjectItem.getString("holder");
                if (jsonObjectItem.has("awards") && (jsonObjectItem.isNull("awards")==false)) this.awards = jsonObjectItem.getString("awards");
                if (jsonObjectItem.has("budget") && (jsonObjectItem.isNull("budget")==false)) this.budget = jsonObjectItem.getString("budget");
                if (jsonObjectItem.has("rate_blood") && (jsonObjectItem.isNull("rate_blood")==false)) this.rateBlood = jsonObjectItem.getString("rate_blood");
                if (jsonObjectItem.has("rate_violence") && (jsonObjectItem.isNull("rate_violence")==false)) this.rateViolence = jsonObjectItem.getString("rate_violence");
                if (jsonObjectItem.has("rate_obsence") && (jsonObjectItem.isNull("rate_obsence")==false)) this.rateObsence = jsonObjectItem.getString("rate_obsence");
                if (jsonObjectItem.has("rate_obscene") && (jsonObjectItem.isNull("rate_obscene")==false)) this.rateObscene= jsonObjectItem.getString("rate_obscene");
                if (jsonObjectItem.has("rate_porn") && (jsonObjectItem.isNull("rate_porn")==false)) this.ratePorn = jsonObjectItem.getString("rate_porn");
                if (jsonObjectItem.has("rate_horror") && (jsonObjectItem.isNull("rate_horror")==false)) this.rateHorror = jsonObjectItem.getString("rate_horror");
                if (jsonObjectItem.has("pass_protect") && (jsonObjectItem.isNull("pass_protect")==false)) this.passProtect = jsonObjectItem.getString("pass_protect");
                if (jsonObjectItem.has("favorite") && (jsonObjectItem.isNull("favorite")==false)) this.favorite = jsonObjectItem.getString("favorite");
                if (jsonObjectItem.has("poster") && (jsonObjectItem.isNull("poster")==false)) this.poster = "https://" +host + jsonObjectItem.getString("poster");
                if (jsonObjectItem.has("lenght") && (jsonObjectItem.isNull("lenght")==false)) this.lenght = jsonObjectItem.getInt("lenght");
                if (jsonObjectItem.has("genre_str") && (jsonObjectItem.isNull("genre_str")==false)) this.genreStr = jsonObjectItem.getString("genre_str");
                // The list is created before the loop and filled item by item. If one element
                // throws, the list keeps the images added before it, and the genres and videos
                // sections are never reached.
                if (jsonObjectItem.has("images")) {
                    JSONArray jsonImagesObjectArray = jsonObjectItem.getJSONArray("images");
                    this.images = new ArrayList<>();
                    for (int i = 0 ; i < jsonImagesObjectArray.length(); i++) {
                        JSONObject jsonImagesItem = jsonImagesObjectArray.getJSONObject(i);
                        // These locals shadow the field names inside the loop, so this.id and the
                        // other fields are not changed by image entries. Missing image attributes
                        // default to "0", except url, which defaults to "".
                        String id    = (jsonImagesItem.has("id") && (jsonImagesItem.isNull("id")==false))?   jsonImagesItem.getString("id") : "0";
                        String size  = (jsonImagesItem.has("size") && (jsonImagesItem.isNull("size")==false))?   jsonImagesItem.getString("size") : "0";
                        String width  = (jsonImagesItem.has("width") && (jsonImagesItem.isNull("width")==false))?   jsonImagesItem.getString("width") : "0";
                        String height  = (jsonImagesItem.has("height") && (jsonImagesItem.isNull("height")==false))?   jsonImagesItem.getString("height") : "0";
                        String url   = (jsonImagesItem.has("url") && (jsonImagesItem.isNull("url")==false))?      jsonImagesItem.getString("url") : "";
                        String type  = ((jsonImagesItem.has("type") && (jsonImagesItem.isNull("type")) == false)) ? jsonImagesItem.getString("type") : "0";
                        String format = ((jsonImagesItem.has("format") && (jsonImagesItem.isNull("format")) == false)) ? jsonImagesItem.getString("format") : "0";
                        ObjectVodImages objectVodImages = new ObjectVodImages(id,size,width,height,url,type,format);
                        this.images.add(objectVodImages);
                    }
                }
                // Genres are built the same way. A genre with no name gets "0", not an empty
                // string.
                if (jsonObjectItem.has("genres")) {
                    JSONArray jsonGenresObjectArray = jsonObjectItem.getJSONArray("genres");
                    this.genres = new ArrayList<>();
                    for (int i = 0 ; i < jsonGenresObjectArray.length(); i++) {
                        JSONObject jsonGenresItem = jsonGenresObjectArray.getJSONObject(i);
                        String id    = (jsonGenresItem.has("id") && (jsonGenresItem.isNull("id")==false))?   jsonGenresItem.getString("id") : "0";
                        String name  = (jsonGenresItem.has("name") && (jsonGenresItem.isNull("name")==false))?   jsonGenresItem.getString("name") : "0";
                        ObjectVodGenres objectVodGenres = new ObjectVodGenres(id,name);
                        this.genres.add(objectVodGenres);
                    }
                }
                // Video entries are read after images and genres, so a failure in an earlier
                // section leaves videos null.
                if (jsonObjectItem.has("videos")) {
                    JSONArray jsonVideosObjectArray = jsonObjectItem.getJSONArray("videos");
                    this.videos = new ArrayList<>();
                    for (int i = 0 ; i < jsonVideosObjectArray.length(); i++) {
                        JSONObject jsonVideosItem = jsonVideosObjectArray.getJSONObject(i);
                        String id    = (jsonVideosItem.has("id") && (jsonVideosItem.isNull("id")==false))?   jsonVideosItem.getString("id") : "0";
                        // The content id is read as an int and defaults to 0 when it is missing or
                        // null.
                        int    idContent = (jsonVideosItem.has("id_content") && (jsonVideosItem.isNull("id_content")==false))?   jsonVideosItem.getInt("id_content") : 0;
                        String num  = (jsonVideosItem.has("num") && (jsonVideosItem.isNull("num")==false))?   jsonVideosItem.getString("num") : "0";
                        String title  = (jsonVideosItem.has("title") && (jsonVideosItem.isNull("title")==false))?   jsonVideosItem.getString("title") : "";
                        String size   = (jsonVideosItem.has("size") && (jsonVideosItem.isNull("size")==false))?      jsonVideosItem.getString("size") : "0";
                        // Width, height and url default to "" here. These values are passed to the
                        // constructor, which overwrites ObjectVodVideos' own "0" initialisers.
                        String width  = ((jsonVideosItem.has("width") && (jsonVideosItem.isNull("width")) == false)) ? jsonVideosItem.getString("width") : "";
                        String height = ((jsonVideosItem.has("height") && (jsonVideosItem.isNull("height")) == false)) ? jsonVideosItem.getString("height") : "";
                        String url = ((jsonVideosItem.has("url") && (jsonVideosItem.isNull("url")) == false)) ? jsonVideosItem.getString("url") : "";
                        String format = ((jsonVideosItem.has("format") && (jsonVideosItem.isNull("format")) == false)) ? jsonVideosItem.getString("format") : "0";
                        String codec = ((jsonVideosItem.has("codec") && (jsonVideosItem.isNull("codec")) == false)) ? jsonVideosItem.getString("codec") : "0";
                        ObjectVodVideos objectVodVideos = new ObjectVodVideos(id,idContent,num,title,size,width,height,url,format,codec);
                        this.videos.add(objectVodVideos);
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, so callers get a partly filled object and no error
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored IMDb rating text. The default "0" gives 0.0 and "7.5" gives 7.5. Text that
     * is not a number, such as an empty string, makes Float.valueOf throw NumberFormatException.
     */
    public Float getRateImdbFloat () {
        return Float.valueOf(this.rateImdb);
    }
}
