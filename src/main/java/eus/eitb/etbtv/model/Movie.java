/*
 * Serializable record of one playable item, carrying display text, image and video URLs, episode
 * data, playlist membership, channel and permission flags; it holds values only and runs no logic
 * beyond two helpers. getCardImageURI turns the stored image string into a URI and swallows bad
 * syntax, and toString prints a short identifying summary. Primitive int fields start at 0 while
 * Integer and Boolean fields start null, so callers must null-check the boxed ones before
 * unboxing.
 */
package eus.eitb.etbtv.model;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class Movie implements Serializable {

    private static final String TAG = Movie.class.getSimpleName();
    /**
     * An explicit serialVersionUID keeps older serialized instances readable after compatible
     * changes such as added fields; altering it makes every previously serialized Movie fail to
     * deserialize.
     */
    static final long serialVersionUID = 727566175075960653L;
    /**
     * id, duracionCapitulo, clasificacion, currentTime, tiempoTranscurridoDelVideo and idPlayList
     * are primitive, so they can never be null and read as 0 when unset.
     */
    private int id;
    private String title;
    private String description;
    private String videoUrl;
    private String cardImageUrl;
    private Integer serieId;
    private String serieCardImageUrl;
    private String studio;
    private String capituloName;
    private Integer capituloId;
    private Integer numeroCapitulo;
    private int duracionCapitulo;
    private String descCapitulo;
    private Integer totalCapitulos;
    private String clasificacionName;
    private int clasificacion;
    private int currentTime;
    private int tiempoTranscurridoDelVideo;
    /**
     * Kept as a raw string; no parsing or format check happens in this class.
     */
    private String END_DATE;
    private Integer progress;
    private String namePlaylist;
    private Integer viewMode;
    private int idPlayList;
    /**
     * Exposed through getPlaylistFav and setPlaylistFav, without the is prefix; it may be null, so
     * Boolean.TRUE.equals is the null-safe test.
     */
    private Boolean isPlaylistFav;
    private String nombreCompleto;
    private String nombrePrograma;
    private String pantallaBack;
    /**
     * Like the other Boolean flags below, null until set; writing if (getCaducidad()) on an object
     * where it was never set throws NullPointerException.
     */
    private Boolean caducidad;
    private Boolean dvr;
    private Integer tiempoRestartHLS;
    private Boolean permisoDVR;
    private Boolean directoParrilla;
    private Boolean permisosParrilla;
    private Boolean programasFuturos;
    private Boolean programaHoy;
    private Integer canal;
    private Integer idDestino;
    private String urlCarruselRadio;
    private String urlLogo;
    private String urlIconoInicio;
    private Integer favorito;
    private String nameMarcador;
    private Integer audioLangRadio;
    private Boolean permisoFastForward;

    private String indicadorBuscador;

    public Integer getFavorito() {
        return favorito;
    }

    public void setFavorito(Integer favorito) {
        this.favorito = favorito;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getCapituloName() {
        return capituloName;
    }

    public void setCapituloName(String capituloName) {
        this.capituloName = capituloName;
    }

    public Integer getCapituloId() {
        return capituloId;
    }

    public void setCapituloId(Integer capituloId) {
        this.capituloId = capituloId;
    }


    /**
     * Boxed, so null when the episode number was never set, which stays distinct from 0.
     */
    public Integer getNumeroCapitulo() {
        return numeroCapitulo;
    }

    public void setNumeroCapitulo(Integer numeroCapitulo) {
        this.numeroCapitulo = numeroCapitulo;
    }

    /**
     * Returns a primitive, so an unset duration reads as 0, not null, and cannot be told apart
     * from a real zero.
     */
    public int getDuracionCapitulo() {
        return duracionCapitulo;
    }

    public void setDuracionCapitulo(int duracionCapitulo) {
        this.duracionCapitulo = duracionCapitulo;
    }

    public String getDescCapitulo() {
        return descCapitulo;
    }

    public void setDescCapitulo(String descCapitulo) {
        this.descCapitulo = descCapitulo;
    }

    public Integer getTotalCapitulos() {
        return totalCapitulos;
    }

    public void setTotalCapitulos(Integer totalCapitulos) {
        this.totalCapitulos = totalCapitulos;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getSerieCardImageUrl() {

        return serieCardImageUrl;
    }

    public void setSerieCardImageUrl(String serieCardImageUrl) {
        this.serieCardImageUrl = serieCardImageUrl;
    }

    public String getCardImageUrl() {

        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public URI getCardImageURI() {
        try {
            return new URI(getCardImageUrl());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Returned as stored; nothing here checks that it is well formed, unlike the image URL, which
     * getCardImageURI parses.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Only id, title and cardImageUrl appear; for id 5, title X and no image the result is
        // Movie{id=5, title='X', cardImageUrl='null'}, because string concatenation renders null
        // as the text null.
        return "Movie{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                '}';
    }

    public void setClasificacion(int clasificacion) {
        this.clasificacion = clasificacion;
    }

    public void setClasificacionName(String clasificacionName) {
        this.clasificacionName = clasificacionName;
    }

    public void setSerieId(Integer serieId) {
        this.serieId = serieId;
    }

    public int getClasificacion() {
        return clasificacion;
    }

    public String getClasificacionName() {
        return clasificacionName;
    }

    public Integer getSerieId() {
        return serieId;
    }

    public int getTiempoTranscurridoDelVideo() {
        return tiempoTranscurridoDelVideo;
    }

    public void setTiempoTranscurridoDelVideo(int tiempoTranscurridoDelVideo) {
        this.tiempoTranscurridoDelVideo = tiempoTranscurridoDelVideo;
    }

    public String getEND_DATE() {
        return END_DATE;
    }

    public void setEND_DATE(String END_DATE) {
        this.END_DATE = END_DATE;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getNamePlaylist() {
        return namePlaylist;
    }

    public void setNamePlaylist(String namePlaylist) {
        this.namePlaylist = namePlaylist;
    }

    public Integer getViewMode() {
        return viewMode;
    }

    public void setViewMode(Integer viewMode) {
        this.viewMode = viewMode;
    }

    public int getIdPlayList() {
        return idPlayList;
    }

    public void setIdPlayList(int idPlayList) {
        this.idPlayList = idPlayList;
    }

    public Boolean getPlaylistFav() {
        return isPlaylistFav;
    }

    public void setPlaylistFav(Boolean playlistFav) {
        // No this. prefix is needed because the parameter name differs from the field name
        // isPlaylistFav.
        isPlaylistFav = playlistFav;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }

    public String getNombrePrograma() {
        return nombrePrograma;
    }

    public void setNombrePrograma(String nombrePrograma) {
        this.nombrePrograma = nombrePrograma;
    }

    public String getPantallaBack() {
        return pantallaBack;
    }

    public void setPantallaBack(String pantallaBack) {
        this.pantallaBack = pantallaBack;
    }

    public Boolean getCaducidad() {
        return caducidad;
    }

    public void setCaducidad(Boolean caducidad) {
        this.caducidad = caducidad;
    }


    public Boolean getDvr() {
        return dvr;
    }

    public void setDvr(Boolean dvr) {
        this.dvr = dvr;
    }

    /**
     * Integer, so null until set; no unit or range is enforced here.
     */
    public Integer getTiempoRestartHLS() {
        return tiempoRestartHLS;
    }

    public void setTiempoRestartHLS(Integer tiempoRestartHLS) {
        this.tiempoRestartHLS = tiempoRestartHLS;
    }

    public Boolean getPermisoDVR() {
        return permisoDVR;
    }

    public void setPermisoDVR(Boolean permisoDVR) {
        this.permisoDVR = permisoDVR;
    }

    public Boolean getDirectoParrilla() {
        return directoParrilla;
    }

    public void setDirectoParrilla(Boolean directoParrilla) {
        this.directoParrilla = directoParrilla;
    }

    public Boolean getPermisosParrilla() {
        return permisosParrilla;
    }

    public void setPermisosParrilla(Boolean permisosParrilla) {
        this.permisosParrilla = permisosParrilla;
    }

    public Boolean getProgramasFuturos() {
        return programasFuturos;
    }

    public void setProgramasFuturos(Boolean programasFuturos) {
        this.programasFuturos = programasFuturos;
    }

    public Boolean getProgramaHoy() {
        return programaHoy;
    }

    public void setProgramaHoy(Boolean programaHoy) {
        this.programaHoy = programaHoy;
    }

    /**
     * canal and idDestino are Integer and may be null; compare them with equals rather than ==,
     * since == on boxed values outside the small cached range compares references.
     */
    public Integer getCanal() {
        return canal;
    }

    public void setCanal(Integer canal) {
        this.canal = canal;
    }

    public Integer getIdDestino() {
        return idDestino;
    }

    public void setIdDestino(Integer idDestino) {
        this.idDestino = idDestino;
    }

    public String getUrlCarruselRadio() {
        return urlCarruselRadio;
    }

    public void setUrlCarruselRadio(String urlCarruselRadio) {
        this.urlCarruselRadio = urlCarruselRadio;
    }



    /**
     * The urlLogo and urlIconoInicio accessors are interleaved: setUrlLogo sits below
     * getUrlIconoInicio rather than next to getUrlLogo.
     */
    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlIconoInicio(String urlIconoInicio) {
        this.urlIconoInicio = urlIconoInicio;
    }

    public String getUrlIconoInicio() {
        return urlIconoInicio;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public String getNameMarcador() {
        return nameMarcador;
    }

    public void setNameMarcador(String nameMarcador) {
        this.nameMarcador = nameMarcador;
    }

    public Integer getAudioLangRadio() {
        return audioLangRadio;
    }

    public void setAudioLangRadio(Integer audioLangRadio) {
        this.audioLangRadio = audioLangRadio;
    }

    public Boolean getPermisoFastForward() {
        return permisoFastForward;
    }

    public void setPermisoFastForward(Boolean permisoFastForward) {
        this.permisoFastForward = permisoFastForward;
    }
    /**
     * Like every getter here, returns the field as last set, or null if setIndicadorBuscador was
     * never called.
     */
    public String getIndicadorBuscador() {
        return indicadorBuscador;
    }

    public void setIndicadorBuscador(String indicadorBuscador) {
        this.indicadorBuscador = indicadorBuscador;
    }
}
