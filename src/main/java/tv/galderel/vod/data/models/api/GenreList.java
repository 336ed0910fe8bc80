package tv.galderel.vod.data.models.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Built in code and passed in a Bundle. genres starts empty, so callers can add to it at once.
 */
public class GenreList implements Serializable {
    public String activeGenre;
    public ArrayList<Genre> genres = new ArrayList<>();
}
