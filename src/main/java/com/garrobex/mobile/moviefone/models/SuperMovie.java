/*
 * Collects PlayingNearMe showings into one list per movie name, then flattens them into a single
 * ordered list. addPlayingNearMe can be called any number of times before getPlayingNearMeMovies.
 * That method sorts each title's list, wraps it in a SubSuperMovie holding its first showing's
 * distance, orders those by distance and then title, and concatenates them. Each title's showings
 * therefore come out as one contiguous block, with the nearest titles first.
 */
package com.garrobex.mobile.moviefone.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SuperMovie
{
  /**
   * Maps a movie name to every showing added under it. No list is ever empty, because a list is
   * created only just before its first add.
   */
  private HashMap<String, ArrayList<PlayingNearMe>> mHashPlayingNearMeMovies;

  public SuperMovie()
  {
    mHashPlayingNearMeMovies = new HashMap<>();
  }

  public void addPlayingNearMe(PlayingNearMe movie)
  {
    ArrayList<PlayingNearMe> storedMovies = mHashPlayingNearMeMovies.get(movie.getMovieName());
    if(storedMovies == null)
    {
      storedMovies = new ArrayList<>();
    }
    storedMovies.add(movie);
    // The put is needed when the list was just created; for an existing list it re-stores the same
    // object.
    mHashPlayingNearMeMovies.put(movie.getMovieName(), storedMovies);
  }

  public ArrayList<PlayingNearMe> getPlayingNearMeMovies()
  {
    ArrayList<PlayingNearMe> playingNearMes = new ArrayList<>();

    //build one entry per movie title from its sorted showings, keyed by the first showing's distance
    ArrayList<SubSuperMovie> subSupermovies = new ArrayList<>();
    for (ArrayList<PlayingNearMe> storedMovies : mHashPlayingNearMeMovies.values())
    {
      // Sorts the stored list itself, so the map's lists stay reordered after this call, and index
      // 0 then holds the showing the comparator ranks first.
      Collections.sort(storedMovies, new PlayingNearMe());
      subSupermovies.add(new SubSuperMovie(storedMovies.get(0).getDoubleDistance(), storedMovies, storedMovies.get(0).getMovieName()));
    }

    // A throwaway SubSuperMovie serves only as the comparator, and its own fields stay null.
    Collections.sort(subSupermovies, new SubSuperMovie());
    for (SubSuperMovie subSuperMovie : subSupermovies)
    {
      playingNearMes.addAll(subSuperMovie.getPlayingNearMes());
    }

    return playingNearMes;
  }

  public class SubSuperMovie implements Comparator<SubSuperMovie>
  {
    private Double mDoubleDistance;
    private ArrayList<PlayingNearMe> mPlayingNearMes;
    private String mMovieTitle;

    public SubSuperMovie()
    {

    }

    public SubSuperMovie(Double doubleDistance, ArrayList<PlayingNearMe> playingNearMes, String movieTitle)
    {
      mDoubleDistance = doubleDistance;
      mPlayingNearMes = playingNearMes;
      mMovieTitle = movieTitle;
    }

    public Double getDoubleDistance()
    {
      return mDoubleDistance;
    }

    public void setDoubleDistance(Double doubleDistance)
    {
      mDoubleDistance = doubleDistance;
    }

    public ArrayList<PlayingNearMe> getPlayingNearMes()
    {
      return mPlayingNearMes;
    }

    public void setPlayingNearMes(ArrayList<PlayingNearMe> playingNearMes)
    {
      mPlayingNearMes = playingNearMes;
    }

    public String getMovieTitle()
    {
      return mMovieTitle;
    }

    public void setMovieTitle(String movieTitle)
    {
      mMovieTitle = movieTitle;
    }

    /**
     * Orders by distance and breaks ties by title. For example, 0.8 comes before 2.0, and with
     * both at 1.5, "Alien" comes before "Brave". A null distance, or a null title on a tie,
     * throws.
     */
    @Override
    public int compare(SubSuperMovie lhs, SubSuperMovie rhs)
    {
      if(lhs.getDoubleDistance().compareTo(rhs.getDoubleDistance()) == 0)
      {
        return lhs.getMovieTitle().compareTo(rhs.getMovieTitle());
      }
      else
      {
        return lhs.getDoubleDistance().compareTo(rhs.getDoubleDistance());
      }
    }
  }
}
