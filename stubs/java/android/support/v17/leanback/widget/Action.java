// Stand-in for Leanback's Action: an id, two labels and an icon.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class Action {

    private final long mId;
    CharSequence mLabel1;
    CharSequence mLabel2;
    private Drawable mIcon;

    public Action(long id, CharSequence label1, CharSequence label2, Drawable icon) {
        mId = id;
        mLabel1 = label1;
        mLabel2 = label2;
        mIcon = icon;
    }

    public final long getId() {
        return mId;
    }

    public final CharSequence getLabel1() {
        return mLabel1;
    }

    public final CharSequence getLabel2() {
        return mLabel2;
    }

    public final void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public final Drawable getIcon() {
        return mIcon;
    }
}
