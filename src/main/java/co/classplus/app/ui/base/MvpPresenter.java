package co.classplus.app.ui.base;

/**
 * A presenter as its view sees it.
 */
public interface MvpPresenter<V extends MvpView> {

    /**
     * Pairs with onDetach; a presenter holds the view only between the two calls.
     */
    void onAttach(V mvpView);

    void onDetach();
}
