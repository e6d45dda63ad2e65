/*
 * Serializable holder of a set of string and integer parameters passed around as one object; apart
 * from three values fixed by the constructor, every field starts null, false or 0 and is filled
 * only through its setter, with no checks or defaults applied. A search flag with its text, and a
 * playlist position, travel alongside. With no declared serialVersionUID, the runtime derives one
 * from the class shape, so adding or changing fields makes earlier serialized copies unreadable.
 */
package eus.eitb.etbtv.model;

import java.io.Serializable;

public class Marcadores implements Serializable {


    private String channel;
    private String chapter;
    private String device;
    private String version;
    private String domain;
    private String urlMarcadores;
    private String permisoMarcadores;
    private String source;
    private String format;
    private String geo;
    private String type;
    private String mode;
    private String submode;
    /**
     * These Integer fields, like gmt, return null until set, so unboxing them into int before the
     * setter has run throws NullPointerException.
     */
    private Integer idWebGroup;
    private Integer idWebMedia;
    private String assetId;
    private String productCode;
    private String lang;
    private String urlParrilla;
    /**
     * The setter keeps the caller's array itself and the getter hands out that same array, so
     * writes to its elements through either side show up in this object.
     */
    private String[] urlParrillaLista;
    private Integer gmt;
    private String webDestination;

    /**
     * Starts as false, but the setter accepts null, after which the getter returns null rather
     * than a boolean.
     */
    private Boolean vieneDeBusqueda = false;  // Indica si se llega desde una búsqueda
    private String stringResultadoBusqueda;   // Texto de la búsqueda
    /**
     * Package-private and primitive: starts at 0, can be read or written directly by classes in
     * this package, and its getter boxes it into an Integer that is never null.
     */
    int ordenContentPlaylist;

    public String getWebDestination() {
        return webDestination;
    }

    public void setWebDestination(String webDestination) {
        this.webDestination = webDestination;
    }

    public Integer getGmt() {
        return gmt;
    }

    public void setGmt(Integer gmt) {
        this.gmt = gmt;
    }

    public String[] getUrlParrillaLista() {
        return urlParrillaLista;
    }

    public void setUrlParrillaLista(String[] urlParrillaLista) {
        this.urlParrillaLista = urlParrillaLista;
    }

    public String getUrlParrilla() {
        return urlParrilla;
    }

    public void setUrlParrilla(String urlParrilla) {
        this.urlParrilla = urlParrilla;
    }

    public Boolean getVieneDeBusqueda() {
        return vieneDeBusqueda;
    }

    public void setVieneDeBusqueda(Boolean vieneDeBusqueda) {
        this.vieneDeBusqueda = vieneDeBusqueda;
    }

    public String getStringResultadoBusqueda() {
        return stringResultadoBusqueda;
    }

    public void setStringResultadoBusqueda(String stringResultadoBusqueda) {
        this.stringResultadoBusqueda = stringResultadoBusqueda;
    }

    public Integer getOrdenContentPlaylist() {
        return ordenContentPlaylist;
    }

    /**
     * Takes a primitive, so unlike the Integer setters a null cannot be stored here.
     */
    public void setOrdenContentPlaylist(int ordenContentPlaylist) {
        this.ordenContentPlaylist = ordenContentPlaylist;
    }

    /** Constructor para app de TV*/
    public Marcadores() {
        this.device = "androidtv";
        this.version = "24.0";
        this.domain = "360";
    }


    public String getDevice() {
        return device;
    }

    public String getVersion() {
        return version;
    }

    public String getDomain() {
        return domain;
    }

    public String getUrlMarcadores() {
        return urlMarcadores;
    }

    public void setUrlMarcadores(String urlMarcadores) {
        this.urlMarcadores = urlMarcadores;
    }

    public String getPermisoMarcadores() {
        return permisoMarcadores;
    }

    public void setPermisoMarcadores(String permisoMarcadores) {
        this.permisoMarcadores = permisoMarcadores;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSubmode() {
        return submode;
    }

    public void setSubmode(String submode) {
        this.submode = submode;
    }

    public Integer getIdWebGroup() {
        return idWebGroup;
    }

    public void setIdWebGroup(Integer idWebGroup) {
        this.idWebGroup = idWebGroup;
    }

    public Integer getIdWebMedia() {
        return idWebMedia;
    }

    public void setIdWebMedia(Integer idWebMedia) {
        this.idWebMedia = idWebMedia;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getGeo() {
        return this.geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public String getType() { return this.type; }

    public void setType(String type) {
        this.type = type;
    }
    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
