// Stand-in for Leanback's OnActionClickedListener: told about a click on an action button.
package android.support.v17.leanback.widget;

public interface OnActionClickedListener {

    void onActionClicked(Action action);
}
