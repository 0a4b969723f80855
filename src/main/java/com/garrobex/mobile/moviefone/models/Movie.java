/*
 * Models a movie as it comes from the JSON API, with ratings, images, people, genres and
 * showtimes, and carries it between Android components as a Parcelable. Three plain ints (theater
 * id, theater position, showtime position) sit beside the API fields and are set by callers. Those
 * ints are neither marked @Expose nor parceled, so a Movie rebuilt from a Parcel has them at 0.
 * writeToParcel and the Parcel constructor must stay in step field by field. compare orders two
 * movies by the time of their first showtime.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Movie implements Parcelable, Comparator<Movie> {

    @Expose
    private String id;
    @Expose
    private String slug;
    @Expose
    private String tmsId;
    @Expose
    private String title;
    @Expose
    private Integer fanMovieId;
    @Expose
    private Urls urls;
    @Expose
    private Integer releaseYear;
    @Expose
    private Long releaseDate;
    @Expose
    private String releaseDateStr;
    @Expose
    private String releaseDateStrShort;
    @Expose
    private String description;
    @Expose
    private String keywords;
    @Expose
    private String mpaaRating;
    @Expose
    private String mpaaReason;
    @Expose
    private CriticRating criticRating;
    @Expose
    private UserRating userRating;
    @Expose
    private String runTime;
    @Expose
    private String runTimeMinutes;
    /**
     * The list fields start empty, but each can become null through its setter or through a parcel
     * read whose flag byte was 0.
     */
    @Expose
    private List<Genre> genres = new ArrayList<Genre>();
    @Expose
    private String ticketURI;
    @Expose
    private Boolean hasVideos;
    @Expose
    private Boolean hasNews;
    @Expose
    private Boolean hasShowtimes;
    @Expose
    private Images images;
    @Expose
    private String descriptionSmall;
    @Expose
    private String distributor;
    @Expose
    private List<Director> directors = new ArrayList<Director>();
    @Expose
    private Social social;
    @Expose
    private List<Cast> cast = new ArrayList<Cast>();
    @Expose
    private List<Showtime> showtimes = new ArrayList<Showtime>();


    /**
     * Kept outside the JSON mapping and outside the parcel layout; a parcel round trip resets all
     * three to 0.
     */
    private int mTheaterId, mTheaterPosition, mShowtimePosition;

    public List<Showtime> getShowtimes() {
        return showtimes;
    }

    public void setShowtimes(List<Showtime> showtimes) {
        this.showtimes = showtimes;
    }
    public String getTicketURI() {
        return ticketURI;
    }

    public void setTicketURI(String ticketURI) {
        this.ticketURI = ticketURI;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getFanMovieId() {
        return fanMovieId;
    }

    public void setFanMovieId(Integer fanMovieId) {
        this.fanMovieId = fanMovieId;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    public Integer getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(Integer releaseYear) {
        this.releaseYear = releaseYear;
    }

    public Long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseDateStr() {
        return releaseDateStr;
    }

    public void setReleaseDateStr(String releaseDateStr) {
        this.releaseDateStr = releaseDateStr;
    }

    public String getReleaseDateStrShort() {
        return releaseDateStrShort;
    }

    public void setReleaseDateStrShort(String releaseDateStrShort) {
        this.releaseDateStrShort = releaseDateStrShort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMpaaRating() {
        return mpaaRating;
    }

    public void setMpaaRating(String mpaaRating) {
        this.mpaaRating = mpaaRating;
    }

    public String getMpaaReason() {
        return mpaaReason;
    }

    public void setMpaaReason(String mpaaReason) {
        this.mpaaReason = mpaaReason;
    }

    public CriticRating getCriticRating() {
        return criticRating;
    }

    public void setCriticRating(CriticRating criticRating) {
        this.criticRating = criticRating;
    }

    public UserRating getUserRating() {
        return userRating;
    }

    public void setUserRating(UserRating userRating) {
        this.userRating = userRating;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public String getRunTimeMinutes() {
        return runTimeMinutes;
    }

    public void setRunTimeMinutes(String runTimeMinutes) {
        this.runTimeMinutes = runTimeMinutes;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public Boolean getHasVideos() {
        return hasVideos;
    }

    public void setHasVideos(Boolean hasVideos) {
        this.hasVideos = hasVideos;
    }

    public Boolean getHasNews() {
        return hasNews;
    }

    public void setHasNews(Boolean hasNews) {
        this.hasNews = hasNews;
    }

    public Boolean getHasShowtimes() {
        return hasShowtimes;
    }

    public void setHasShowtimes(Boolean hasShowtimes) {
        this.hasShowtimes = hasShowtimes;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public String getDescriptionSmall() {
        return descriptionSmall;
    }

    public void setDescriptionSmall(String descriptionSmall) {
        this.descriptionSmall = descriptionSmall;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDistributor() {
        return distributor;
    }

    public void setDistributor(String distributor) {
        this.distributor = distributor;
    }

    public List<Director> getDirectors() {
        return directors;
    }

    public void setDirectors(List<Director> directors) {
        this.directors = directors;
    }

    public Social getSocial() {
        return social;
    }

    public void setSocial(Social social) {
        this.social = social;
    }

    public List<Cast> getCast() {
        return cast;
    }

    public void setCast(List<Cast> cast) {
        this.cast = cast;
    }

    public void setTheaterId(int id) {
        this.mTheaterId = id;
    }

    public int getTheaterId() {
        return this.mTheaterId;
    }

    public void setTheaterPosition(int position) {
        this.mTheaterPosition = position;
    }

    public int getTheaterPosition() {
        return this.mTheaterPosition;
    }

    public void setShowtimePosition(int position) {
        this.mShowtimePosition = position;
    }

    public int getShowtimePosition() {
        return this.mShowtimePosition;
    }

    /**
     * No-arg constructor, so Gson can create an instance and callers can build a Movie through
     * setters.
     */
    public Movie() {
    }

    /**
     * Must read in the same order writeToParcel writes; a mismatch in one field misaligns every
     * read after it.
     */
    protected Movie(Parcel in) {
        this.id = in.readString();
        this.slug = in.readString();
        this.tmsId = in.readString();
        this.title = in.readString();
        // Presence byte 0 means null with nothing after it; 1 means an int follows.
        this.fanMovieId = ((in.readByte()) == 0 ? null : in.readInt());
        // readValue reads the type tag that writeValue stored, so a null urls comes back as null
        // without a separate flag. The class loader lets Parcel resolve the stored type.
        this.urls = (Urls) in.readValue((Urls.class.getClassLoader()));
        this.releaseYear = ((in.readByte()) == 0 ? null : in.readInt());
        // releaseDate is a Long, so its payload is read with readLong to match writeLong on the
        // writing side.
        this.releaseDate = ((in.readByte()) == 0 ? null : in.readLong());
        this.releaseDateStr = in.readString();
        this.releaseDateStrShort = in.readString();
        this.description = in.readString();
        this.keywords = in.readString();
        this.mpaaRating = in.readString();
        this.mpaaReason = in.readString();
        this.criticRating = (CriticRating) in.readValue((CriticRating.class.getClassLoader()));
        this.userRating = (UserRating) in.readValue((UserRating.class.getClassLoader()));
        this.runTime = in.readString();
        this.runTimeMinutes = in.readString();
        // Lists use a flag byte: 1 means readList fills a new list, and 0 restores null rather
        // than an empty list.
        if (in.readByte() == 1) {
            this.genres = new ArrayList<Genre>();
            in.readList(this.genres, (Genre.class.getClassLoader()));
        } else {
            this.genres = null;
        }
        this.ticketURI = in.readString();
        // Booleans use a three-state byte: 2 is null, 0 is false and any other value is true; e.g.
        // byte 1 gives Boolean.TRUE.
        byte hasVideosVal = in.readByte();
        this.hasVideos = hasVideosVal == 2 ? null : hasVideosVal != 0;
        byte hasNewsVal = in.readByte();
        this.hasNews = hasNewsVal == 2 ? null : hasNewsVal != 0;
        byte hasShowtimesVal = in.readByte();
        this.hasShowtimes = hasShowtimesVal == 2 ? null : hasShowtimesVal != 0;
        this.images = (Images) in.readValue((Images.class.getClassLoader()));
        this.descriptionSmall = in.readString();
        this.distributor = in.readString();
        if (in.readByte() == 1) {
            this.directors = new ArrayList<Director>();
            in.readList(this.directors, (Director.class.getClassLoader()));
        } else {
            this.directors = null;
        }
        if (in.readByte() == 1) {
            this.cast = new ArrayList<Cast>();
            in.readList(this.cast, (Cast.class.getClassLoader()));
        } else {
            this.cast = null;
        }
        // social is read after cast, matching the write order even though the field is declared
        // before cast.
        this.social = (Social) in.readValue((Social.class.getClassLoader()));
        if (in.readByte() == 1) {
            this.showtimes = new ArrayList<Showtime>();
            in.readList(this.showtimes, (Showtime.class.getClassLoader()));
        } else {
            this.showtimes = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor; any change in order or encoding must be made on both
     * sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(slug);
        dest.writeString(tmsId);
        dest.writeString(title);
        if (fanMovieId == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(fanMovieId);
        }
        // writeValue stores a type tag before the object, so null needs no extra byte; a non-null
        // object must be of a type Parcel can write.
        dest.writeValue(urls);
        if (releaseYear == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(releaseYear);
        }
        if (releaseDate == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeLong(releaseDate);
        }
        dest.writeString(releaseDateStr);
        dest.writeString(releaseDateStrShort);
        dest.writeString(description);
        dest.writeString(keywords);
        dest.writeString(mpaaRating);
        dest.writeString(mpaaReason);
        dest.writeValue(criticRating);
        dest.writeValue(userRating);
        dest.writeString(runTime);
        dest.writeString(runTimeMinutes);
        if (genres == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(genres);
        }
        dest.writeString(ticketURI);
        // Writes 2 for null so the reader can tell it apart from false (0) and true (1).
        if (hasVideos == null) {
            dest.writeByte(((byte) (2)));
        } else {
            dest.writeByte(((byte) ((hasVideos ? 1 : 0))));
        }
        if (hasNews == null) {
            dest.writeByte(((byte) (2)));
        } else {
            dest.writeByte(((byte) ((hasNews ? 1 : 0))));
        }
        if (hasShowtimes == null) {
            dest.writeByte(((byte) (2)));
        } else {
            dest.writeByte(((byte) ((hasShowtimes ? 1 : 0))));
        }
        dest.writeValue(images);
        dest.writeString(descriptionSmall);
        dest.writeString(distributor);
        if (directors == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(directors);
        }
        if (cast == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(cast);
        }
        dest.writeValue(social);
        if (showtimes == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(showtimes);
        }
    }

    /**
     * Rebuilds a Movie from a Parcel through the protected constructor; newArray only allocates an
     * empty typed array.
     */
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        public Movie[] newArray(int size) {
            return (new Movie[size]);
        }
    };

    /**
     * Ignores this instance and compares the time of each movie's first showtime, using that time
     * type's compareTo. Both movies need non-null showtimes lists with at least one entry, and
     * that entry needs a non-null time, or the call throws. Only element 0 is compared, so the
     * order inside each list matters; e.g. if lhs's first time compares below rhs's, the result is
     * negative and lhs sorts first.
     */
    @Override
    public int compare(Movie lhs, Movie rhs) {
        return lhs.getShowtimes().get(0).getTime().compareTo(rhs.getShowtimes().get(0).getTime());
    }

}
