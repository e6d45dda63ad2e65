// CustomFullWidthDetailsOverviewRowPresenter: the details row presenter, adding nothing to Leanback's.
package eus.eitb.etbtv.ui.presenter;

import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.Presenter;

public class CustomFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    /**
     * The details presenter is passed straight to Leanback's; nothing is changed.
     */
    public CustomFullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
    }
}
