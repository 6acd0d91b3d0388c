package app.homework.studentdetail;

import co.classplus.app.data.model.homework.AssignmentStudentDetailModel;
import co.classplus.app.ui.base.MvpView;

/**
 * The screen of one student's homework, as its presenter sees it.
 */
public interface StudentHomeworkView extends MvpView {

    void showLoading();

    void hideLoading();

    void showDetail(AssignmentStudentDetailModel.AssignmentStudentDetail detail);

    /**
     * A string resource id; the other overload takes the text itself.
     */
    void showMessage(int resId);

    void showMessage(String message);

    void showError();

    void showStatusUpdated();
}
