// Stand-in for Leanback's Row: the common type of the rows a fragment shows.
package android.support.v17.leanback.widget;

public class Row {
}
