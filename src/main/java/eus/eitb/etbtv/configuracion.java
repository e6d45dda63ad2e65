/*
 * Persists user choices in one private SharedPreferences file: a language string, and three pairs
 * of a string plus a separate integer, each under its own key. Getters read straight from the
 * file, returning null for an absent string and 0 for an absent integer, and each setter commits
 * at once. Nothing here keeps a string and its paired integer in step, so callers must update
 * both.
 */
package eus.eitb.etbtv;

import android.content.Context;
import android.content.SharedPreferences;

public class configuracion {

    /**
     * Renaming this file or any key below leaves earlier saved values unreachable, since lookups
     * go only by these exact names.
     */
    private final String SHARED_PREFS_FILE = "HMPrefs"; // Nombre archivo de preferencias (ruta relativa)
    private final String KEY_IDIOMA = "idioma";
    private final String KEY_FAVORITO = "favorito";
    private final String KEY_CANTFAV = "cantFav";
    private final String KEY_SEGUIRVIENDO = "seguirViendo";
    private final String KEY_CANTIDADSV = "cantidadSV";
    private final String KEY_HEMOSVISTO = "hemosVisto";
    private final String KEY_CANTIDADHV = "cantidadHV";
    /**
     * Kept for the object's lifetime and used on every access; a null context makes each method
     * throw NullPointerException.
     */
    private Context mContext;

    /* constructor */
    public configuracion(Context context) {
        this.mContext = context;
    }

    private SharedPreferences getSettings() {
        // Every accessor reopens the same "HMPrefs" file, so all instances share one store.
        return mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Almacenamiento Idioma
     */
    public String getUserIdioma() {
        return getSettings().getString(KEY_IDIOMA, null);
    }

    public void setUserIdioma(String idioma) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IDIOMA, idioma);
        // commit() writes synchronously before returning, so a following getUserIdioma() sees the
        // new value, at the cost of blocking the calling thread; the other setters behave the same
        // way.
        editor.commit();
    }

    /**
     * Gestionar el Favorito de Mis Listas
     */

    public String getUserFavorito() {
        return getSettings().getString(KEY_FAVORITO, null);
    }

    public void setUserFavorito(String fav) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FAVORITO, fav);
        editor.commit();
    }

    public Integer getUserCantidadFavorito() {
        // The primitive from getInt is boxed, so this Integer is never null; the other two integer
        // getters behave the same.
        return getSettings().getInt(KEY_CANTFAV, 0);
    }

    public void setUserCantidadFavorito(int cantidad) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(KEY_CANTFAV, cantidad);
        editor.commit();
    }

    /**
     * Gestionar las Pelis y Videos de Seguir Viendo
     */
    public String getUserSV() {
        return getSettings().getString(KEY_SEGUIRVIENDO, null);
    }

    public void setUserSV(String SV) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_SEGUIRVIENDO, SV);
        editor.commit();
    }

    public Integer getUserCantidadSV() {
        return getSettings().getInt(KEY_CANTIDADSV, 0);
    }

    public void setUserCantidadSV(int cantidadSV) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(KEY_CANTIDADSV, cantidadSV);
        editor.commit();
    }

    /**
     * Gestionar Pelis y Videos de Ya hemos Visto
     */
    public String getUserHV() {
        return getSettings().getString(KEY_HEMOSVISTO, null);
    }

    public void setUserHV(String HV) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_HEMOSVISTO, HV);
        editor.commit();
    }

    public Integer getUserCantidadHV() {
        return getSettings().getInt(KEY_CANTIDADHV, 0);
    }

    public void setUserCantidadHV(int cantidadHV) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(KEY_CANTIDADHV, cantidadHV);
        editor.commit();
    }

}
