// Stand-in for Leanback's ImageCardView: a card view holding its main image.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageCardView extends FrameLayout {

    private final ImageView mImageView;

    public ImageCardView(Context context) {
        super(context);
        mImageView = new ImageView(context);
        addView(mImageView);
    }

    public final ImageView getMainImageView() {
        return mImageView;
    }
}
