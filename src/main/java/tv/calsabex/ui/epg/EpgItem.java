package tv.calsabex.ui.epg;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping fields breaks reading of stored instances.
 */
public class EpgItem implements Serializable{
	private String sid="0";// service id
	private String chName=""; //названия канала
	private String tStart="0"; //start time
	private String progname=""; //title of program
	private String fullProgname=""; //title of program (full version)
	private String icon="";
	
	private long servertime=0;
	private long utStart=0; //start UNIXTIME
	private long utEnd=0; //end UNIXTIME
	private boolean isArchive=false; //if exists archive in current server
	private boolean isLive=false; //if this channel occurs currently
	private boolean isVideo=true;
	private boolean isProtect=false;
	
	public String dateToPost="";
	
	public int pos=0; //it`s just position in list
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setDateToPost(String dateToPost) {
		this.dateToPost = dateToPost;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	// set/gets for isVideo
	public boolean isVideo() {
		return isVideo;
	}
	
	/**
	 * Only "1" or "0" change the flag; any other string leaves the previous value, which starts as
	 * true. A null argument throws.
	 */
	public void setVideo(String s) {
		if(s.equals("1")) this.isVideo = true;
		else if(s.equals("0")) this.isVideo=false;
	}
	
	/**
	 * Only "1" or "0" change the flag; any other string leaves the previous value, which starts as
	 * false.
	 */
	public void setProtect(String s) {
		if(s.equals("1")) this.isProtect = true;
		else if(s.equals("0")) this.isProtect=false;
	}
	
	public boolean isProtect() {
		return isProtect;
	}
	
	// set/gets for islive
	public boolean isLive() {
		return isLive;
	}
	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
	
	
	// set/gets for isArchive
	public boolean isArchive() {
		return isArchive;
	}
	public void setArchive(boolean isArchive) {
		this.isArchive = isArchive;
	}
	
	// set/gets for uT start
	public long getUtStart() {
		return utStart;
	}
	/**
	 * Decimal text of the start time, "0" until it is set.
	 */
	public String getUtStartS() {
		return String.valueOf(utStart);
	}
	public void setUtStart(long utStart) {
		this.utStart = utStart;
	}
	public String getUtEndS() {
		return String.valueOf(utEnd);
	}
	
	// set/gets for uT end
	public long getUtEnd() {
		return utEnd;
	}
	
	public void setUtEnd(long utEnd) {
		this.utEnd = utEnd;
	}
	
	// set/gets for servertime
	public long getServertime() {
		return servertime;
	}
	public void setServertime(long servertime) {
		this.servertime = servertime;
	}
	
	public void settStart(String tStart) {
		this.tStart = tStart;
	}
	/**
	 * Stores the whole text as the full title and keeps only the part before the first newline as
	 * the short title, so "News\nWeather" gives "News". A null argument throws before anything
	 * changes only in the split, since fullProgname is already set.
	 */
	public void setProgName(String s) {
		this.fullProgname=s;
		progname=s.split("\n")[0];
	}
	public String getProgName() {
		return progname;
	}
	
	/**
	 * Sets only the full title; the short title keeps its value.
	 */
	public void setFullProgname(String fullProgname) {
		this.fullProgname = fullProgname;
	}
	
	public String getFullProgname() {
		return fullProgname;
	}
	
	public String gettStart(){
		return tStart;
	}
}
