package eus.eitb.etbtv.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

/**
 * Utilerías
 */
public class Utils {

    /**
     * Constructor
     */
    private Utils(){}

    /**
     * Obtiene las dimensiones de la app
     * @param context Contexto de la app
     * @return Dimensiones de la app
     */
    public static Point getDisplaySize(Context context){

        //get the dimensions of the screen
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay and getSize report the usable area, which can be smaller than the
        // physical screen when system bars are present.
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint;
    }


    /**
     * Toast
     * @param context Contexto
     * @param text Texto
     */
    public static void showToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Toast
     * @param context Contexto
     * @param resourceId id recurs
     */
    public static void showToast(Context context, int resourceId){
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }

    /**
     * Convierte de DP a pixeles
     */
    public static int convertDpToPixel(Context context, int dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px and 3 dp at 1.5 gives
        // 5 px (4.5 rounds up).
        int px = Math.round(dp * metrics.density);
        return px;
    }

    /**
     * Formatea milisegundos en horas:minutos:segundos
     *
     * @param milis Tiempo en milesegundos
     * @return tiempo formateado en horas:minutos:segundos
     */
    public static String formatMillis(int milis) {
        String hms = "";
        // Integer division truncates, e.g. 3725000 ms gives h=1, m=2, s=5, formatted "1:02:05".
        int h = milis / (3600 * 1000);
        int r = milis % (3600 * 1000);
        int m = r / (60 * 1000);
        // Equals r % 60000 because the first modulus was already taken; any leftover milliseconds
        // are dropped.
        r = milis % (3600 * 1000) % (60 * 1000);
        int s = r / 1000;
        // Hours are shown only when non-zero and are not zero-padded, so 65000 ms gives "01:05".
        if (h > 0) hms = h + ":";
        // m is never negative for non-negative input, so minutes always appear with two digits.
        if (m >= 0) {
            if (m > 9)
                hms = hms + m + ":";
            else
                hms = hms + "0" + m + ":";
        }
        if (s > 9)
            hms = hms + s;
        else
            hms = hms + "0" + s;
        return hms;
    }

    /**
     * Obtener la duración total de un vídeo a partir de su URL
     * @param videoUrl Url del video
     * @return Duración del vídeo
     */
    public static long getDuration(String videoUrl) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            // API 14 and later use the overload that takes request headers, here an empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoUrl);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Duration is in milliseconds; parseLong throws NumberFormatException when the metadata
        // key is missing and extractMetadata returns null.
        return Long.parseLong(duration);
    }

    /**
     * Indica si la app tiene el permiso solicitado
     * @param context Contexto
     * @param permission Permiso
     * @return Verdadero si tiene el permiso
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission against this app's own package name.
        int res = context.getPackageManager().checkPermission(permission, context.getPackageName());
        return (res == PackageManager.PERMISSION_GRANTED);
    }

}
