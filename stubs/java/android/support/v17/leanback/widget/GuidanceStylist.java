// Stand-in for Leanback's GuidanceStylist: only its Guidance (the texts and icon of a guided step).
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class GuidanceStylist {

    public static class Guidance {

        private final String mTitle;
        private final String mDescription;
        private final String mBreadcrumb;
        private final Drawable mIcon;

        public Guidance(String title, String description, String breadcrumb, Drawable icon) {
            mTitle = title;
            mDescription = description;
            mBreadcrumb = breadcrumb;
            mIcon = icon;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getBreadcrumb() {
            return mBreadcrumb;
        }

        public Drawable getIconDrawable() {
            return mIcon;
        }
    }
}
