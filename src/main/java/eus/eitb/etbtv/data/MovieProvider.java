// MovieProvider: nothing fills it, so it holds one empty Movie.
package eus.eitb.etbtv.data;

import java.util.ArrayList;

import eus.eitb.etbtv.model.Movie;

public class MovieProvider {

    private static ArrayList<Movie> sItems;

    /**
     * Built once and shared, so every caller gets the same mutable list.
     */
    public static synchronized ArrayList<Movie> getMovieItems() {
        if (sItems == null) {
            sItems = new ArrayList<Movie>();
            sItems.add(new Movie());
        }
        return sItems;
    }
}
