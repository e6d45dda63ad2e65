/*
 * Serializable bean for one playlist: an int id plus description, image and name strings, each
 * stored and returned unchanged by its setter and getter.
 */
package eus.eitb.etbtv.model;

import java.io.Serializable;

public class Playlist implements Serializable {

    private static final String TAG = Movie.class.getSimpleName();
    static final long serialVersionUID = 727566175075960653L;

    /**
     * Package-private fields can be read or written directly by classes in this package, bypassing
     * the setters; idPlayList starts at 0 and the strings at null.
     */
    int idPlayList;
    String descPlayList;
    String imgPlayList;
    String nombrePlayList;

    public void setIdPlayList(int idPlayList) {
        this.idPlayList = idPlayList;
    }

    public int getIdPlayList() {
        return idPlayList;
    }

    public String getDescPlayList() {
        return descPlayList;
    }

    public void setDescPlayList(String descPlayList) {
        this.descPlayList = descPlayList;
    }

    public String getImgPlayList() {
        return imgPlayList;
    }

    public void setImgPlayList(String imgPlayList) {
        this.imgPlayList = imgPlayList;
    }

    public String getNombrePlayList() {
        return nombrePlayList;
    }

    public void setNombrePlayList(String nombrePlayList) {
        this.nombrePlayList = nombrePlayList;
    }
}
