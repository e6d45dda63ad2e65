// Stand-in for Leanback's ClassPresenterSelector: the presenter registered for the item's class or
// its nearest superclass.
package android.support.v17.leanback.widget;

import java.util.HashMap;

public final class ClassPresenterSelector extends PresenterSelector {

    private final HashMap<Class<?>, Presenter> mPresenters = new HashMap<>();

    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        mPresenters.put(cls, presenter);
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = mPresenters.get(cls);
            if (presenter != null) {
                return presenter;
            }
        }
        return null;
    }
}
