/*
 * Plain holder for one catalogue response: the movie list and any error.
 */
package tv.galderel.vod.hssPlayer.loaders;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;

import java.util.List;

public class MovieLoaderResult {

    public List<Movie> movies;
    public HSSError error;
}
