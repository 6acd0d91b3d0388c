/*
 * Gives typed access to the views of the homework-creation layout. inflate builds the layout's
 * view tree, and the private constructor looks up each child once by id and keeps it in a public
 * final field, so callers read fields instead of calling findViewById. getRoot returns the top of
 * the tree, the view to hand to a fragment or a container. Each field holds whatever findViewById
 * returned, so a view the layout lacks stays null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.tarly.uthly.R;

/**
 * View binding of layout fragment_homework_create (written by hand: the build has no binding generator).
 */
public final class FragmentHomeworkCreateBinding {

    /**
     * Top of the inflated tree, kept as a plain View because its layout class is never cast here.
     */
    private final View rootView;
    public final EditText etTopic;
    public final EditText etNotes;
    public final TextView tvSubmissionDateTime;
    public final TextView tvSubmissionDateHint;
    public final TextView tvStudentCount;
    public final RecyclerView rvImages;
    public final RecyclerView rvDocuments;
    public final RecyclerView rvAudio;
    public final SwitchCompat switchLateSubmission;
    public final SwitchCompat switchNotifyAfterDeadline;
    public final SwitchCompat switchSendSms;
    public final Button btnDone;
    public final LinearLayout llLateSubmission;
    public final LinearLayout llNotifyAfterDeadline;
    public final LinearLayout llSendSms;
    public final LinearLayout llSubmissionDate;
    public final LinearLayout llSelectStudents;
    public final Button btnSelectStudents;
    public final Button btnAttach;
    public final Button btnAttachMore;

    /**
     * Private so that inflate is the only entry point. Each lookup searches the whole tree below
     * rootView, so an id repeated in the layout yields only the first view found.
     */
    private FragmentHomeworkCreateBinding(View rootView) {
        this.rootView = rootView;
        etTopic = rootView.findViewById(R.id.et_topic);
        etNotes = rootView.findViewById(R.id.et_notes);
        tvSubmissionDateTime = rootView.findViewById(R.id.tv_submission_date_time);
        tvSubmissionDateHint = rootView.findViewById(R.id.tv_submission_date_hint);
        tvStudentCount = rootView.findViewById(R.id.tv_student_count);
        rvImages = rootView.findViewById(R.id.rv_images);
        rvDocuments = rootView.findViewById(R.id.rv_documents);
        rvAudio = rootView.findViewById(R.id.rv_audio);
        switchLateSubmission = rootView.findViewById(R.id.switch_late_submission);
        switchNotifyAfterDeadline = rootView.findViewById(R.id.switch_notify_after_deadline);
        switchSendSms = rootView.findViewById(R.id.switch_send_sms);
        btnDone = rootView.findViewById(R.id.btn_done);
        llLateSubmission = rootView.findViewById(R.id.ll_late_submission);
        llNotifyAfterDeadline = rootView.findViewById(R.id.ll_notify_after_deadline);
        llSendSms = rootView.findViewById(R.id.ll_send_sms);
        llSubmissionDate = rootView.findViewById(R.id.ll_submission_date);
        llSelectStudents = rootView.findViewById(R.id.ll_select_students);
        btnSelectStudents = rootView.findViewById(R.id.btn_select_students);
        btnAttach = rootView.findViewById(R.id.btn_attach);
        btnAttachMore = rootView.findViewById(R.id.btn_attach_more);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToParent forced to false and adds the root by hand only when asked.
     * Parent is still passed so the root's layout params are generated for that parent. With
     * attachToParent true, parent must be non-null.
     */
    public static FragmentHomeworkCreateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_homework_create, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHomeworkCreateBinding(root);
    }
}
