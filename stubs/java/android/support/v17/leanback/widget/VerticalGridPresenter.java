// Stand-in for Leanback's VerticalGridPresenter: only the number of columns of the grid.
package android.support.v17.leanback.widget;

public class VerticalGridPresenter {

    private int mNumColumns = 1;

    public VerticalGridPresenter() {
    }

    public void setNumberOfColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumberOfColumns() {
        return mNumColumns;
    }
}
