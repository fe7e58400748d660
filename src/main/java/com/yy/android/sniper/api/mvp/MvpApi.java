package com.yy.android.sniper.api.mvp;

/**
 * Finds the `<View>$$PresenterBinder` of a view class (or of its nearest superclass that has one).
 */
public class MvpApi {

    @SuppressWarnings("unchecked")
    public static <P, V> PresenterBinder<P, V> getPresenterBinder(V view) {
        if (view == null) {
            return null;
        }
        for (Class<?> cls = view.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            try {
                return (PresenterBinder<P, V>) Class.forName(cls.getName() + "$$PresenterBinder").newInstance();
            } catch (ClassNotFoundException e) {
                // try the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
