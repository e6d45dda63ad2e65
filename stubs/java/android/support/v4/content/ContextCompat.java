// Stand-in for support-v4's ContextCompat: only getColor, over the framework's.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
