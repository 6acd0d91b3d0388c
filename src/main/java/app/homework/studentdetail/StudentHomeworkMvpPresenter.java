/*
 * Contract between one student's homework screen and its presenter: the screen triggers loading,
 * status changes and reminders by assignment and student id. It reads file names, extensions and
 * blurred thumbnails derived from URLs, and stores the URL of the file in view with setFileUrl for
 * a later getFileUrl.
 */
package app.homework.studentdetail;

import android.os.Bundle;

import com.google.gson.JsonObject;

import co.classplus.app.ui.base.MvpPresenter;

/**
 * One student's homework: loads the submission, changes its status, reminds the student.
 */
public interface StudentHomeworkMvpPresenter<V extends StudentHomeworkView> extends MvpPresenter<V> {

    String getFileNameFromUrl(String url);

    String getBlurredThumbnailUrl(String originalThumbnail);

    void updateStatus(int assignmentId, int studentId, JsonObject params);

    void loadStudentDetail(int assignmentId, int studentId);

    void remindStudent(int assignmentId, int studentId);

    String getFileExtension(String url);

    void retryApiCall(Bundle bundle, String tag);

    int getTotalCount();

    String getFileUrl();

    void setFileUrl(String fileUrl);
}
