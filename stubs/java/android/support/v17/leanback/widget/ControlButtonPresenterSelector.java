// Stand-in for Leanback's ControlButtonPresenterSelector: draws every Action as a button with its
// icon and labels (also used for the details actions).
package android.support.v17.leanback.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControlButtonPresenterSelector extends PresenterSelector {

    private final Presenter mPresenter = new ActionPresenter();

    @Override
    public Presenter getPresenter(Object item) {
        return mPresenter;
    }

    static class ActionPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout button = new LinearLayout(context);
            button.setPadding(16, 8, 16, 8);
            button.addView(new ImageView(context));
            button.addView(new TextView(context));
            button.addView(new TextView(context));
            return new ViewHolder(button);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            ViewGroup button = (ViewGroup) viewHolder.view;
            ((ImageView) button.getChildAt(0)).setImageDrawable(action.getIcon());
            setLabel((TextView) button.getChildAt(1), action.getLabel1());
            setLabel((TextView) button.getChildAt(2), action.getLabel2());
        }

        /**
         * Unbinding leaves the icon and labels set, unlike Leanback's control button presenter,
         * which clears them.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

        private static void setLabel(TextView view, CharSequence label) {
            view.setText(label);
            view.setPadding(8, 0, 8, 0);
            view.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }
    }
}
