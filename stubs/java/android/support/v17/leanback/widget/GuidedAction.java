// Stand-in for Leanback's GuidedAction: an entry (title and description) of a guided step.
package android.support.v17.leanback.widget;

public class GuidedAction extends Action {

    private GuidedAction(long id, String title, String description) {
        super(id, title, description, null);
    }

    public CharSequence getTitle() {
        return getLabel1();
    }

    public CharSequence getDescription() {
        return getLabel2();
    }

    public static class Builder {

        private long mId;
        private String mTitle;
        private String mDescription;

        public Builder() {
        }

        public Builder id(long id) {
            mId = id;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        public GuidedAction build() {
            return new GuidedAction(mId, mTitle, mDescription);
        }
    }
}
