/*
 * Inflates layout fragment_batch_overview and exposes its views as public final fields, each found
 * once by id in the constructor, so screen code can fill the batch overview without repeated
 * lookups. The root is cast to RelativeLayout, so the layout's root element must be one. Four
 * included sub-layouts are wrapped by their own bindings' bind methods, and the two live cards
 * share one binding type. inflate builds the view tree, adds it to a parent if asked, and then
 * creates the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.tarly.uthly.R;

/**
 * View binding of layout fragment_batch_overview (written by hand: the build has no binding generator).
 */
public final class FragmentBatchOverviewBinding {

    /**
     * Typed as RelativeLayout so that getRoot returns it without a cast; it is set by the cast in
     * the constructor.
     */
    private final RelativeLayout rootView;
    /**
     * Each field holds a findViewById result. An id missing from the layout leaves its field null.
     * A view whose class does not match the field's type fails with a ClassCastException when the
     * binding is built.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView rvTimings;
    public final ImageView ivEditBatch;
    public final ImageView ivEditTimings;
    public final ImageView ivFacultyOne;
    public final ImageView ivFacultyTwo;
    public final ImageView ivFacultyThree;
    public final ImageView ivStudentOne;
    public final ImageView ivStudentTwo;
    public final ImageView ivStudentThree;
    public final Button btnMarkAttendance;
    public final TextView tvMarkAttendance;
    public final TextView tvEditTimings;
    public final TextView tvViewTimings;
    public final TextView tvViewStudents;
    public final TextView tvAttendanceSummary;
    public final TextView tvJoinRequests;
    public final TextView tvStudentsCount;
    public final TextView tvBatchName;
    public final TextView tvSubjects;
    public final TextView tvCourse;
    public final TextView tvBatchCode;
    public final TextView tvCreatedDate;
    public final TextView tvScoreboardTitle;
    public final TextView tvArchived;
    public final TextView tvFacultyNames;
    public final TextView tvFacultiesTitle;
    public final TextView tvStudentNames;
    public final TextView tvNoNotices;
    public final LinearLayout llAddFaculty;
    public final LinearLayout llAddStudents;
    public final LinearLayout llShareBatch;
    public final LinearLayout llAttendance;
    public final LinearLayout llBatchActions;
    public final LinearLayout llFacultySection;
    public final LinearLayout llStudentsSection;
    public final LinearLayout llJoinRequests;
    public final LinearLayout llStudents;
    public final LinearLayout llSubjects;
    public final LinearLayout llCourse;
    public final LinearLayout llTimings;
    public final LinearLayout llNoTimings;
    public final LinearLayout llFaculties;
    public final LinearLayout llAnnouncements;
    public final LinearLayout llLatestNotice;
    /**
     * Included layouts get their own binding objects, whose fields reach the views inside each
     * include.
     */
    public final LayoutBatchNoticeBinding layoutNotice;
    public final LayoutScoreboardCardBinding layoutScoreboard;
    /**
     * layoutLiveCard and layoutZoomLiveCard use the same LayoutLiveCardBinding class over two
     * distinct included views, so code can handle both cards alike and choose one by field.
     */
    public final LayoutLiveCardBinding layoutLiveCard;
    public final LayoutLiveCardBinding layoutZoomLiveCard;

    /**
     * Private: instances come only from inflate, which supplies an already inflated root.
     */
    private FragmentBatchOverviewBinding(View rootView) {
        // Throws ClassCastException if the inflated layout's root is not a RelativeLayout.
        this.rootView = (RelativeLayout) rootView;
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        this.rvTimings = rootView.findViewById(R.id.rv_timings);
        this.ivEditBatch = rootView.findViewById(R.id.iv_edit_batch);
        this.ivEditTimings = rootView.findViewById(R.id.iv_edit_timings);
        this.ivFacultyOne = rootView.findViewById(R.id.iv_faculty_one);
        this.ivFacultyTwo = rootView.findViewById(R.id.iv_faculty_two);
        this.ivFacultyThree = rootView.findViewById(R.id.iv_faculty_three);
        this.ivStudentOne = rootView.findViewById(R.id.iv_student_one);
        this.ivStudentTwo = rootView.findViewById(R.id.iv_student_two);
        this.ivStudentThree = rootView.findViewById(R.id.iv_student_three);
        this.btnMarkAttendance = rootView.findViewById(R.id.btn_mark_attendance);
        this.tvMarkAttendance = rootView.findViewById(R.id.tv_mark_attendance);
        this.tvEditTimings = rootView.findViewById(R.id.tv_edit_timings);
        this.tvViewTimings = rootView.findViewById(R.id.tv_view_timings);
        this.tvViewStudents = rootView.findViewById(R.id.tv_view_students);
        this.tvAttendanceSummary = rootView.findViewById(R.id.tv_attendance_summary);
        this.tvJoinRequests = rootView.findViewById(R.id.tv_join_requests);
        this.tvStudentsCount = rootView.findViewById(R.id.tv_students_count);
        this.tvBatchName = rootView.findViewById(R.id.tv_batch_name);
        this.tvSubjects = rootView.findViewById(R.id.tv_subjects);
        this.tvCourse = rootView.findViewById(R.id.tv_course);
        this.tvBatchCode = rootView.findViewById(R.id.tv_batch_code);
        this.tvCreatedDate = rootView.findViewById(R.id.tv_created_date);
        this.tvScoreboardTitle = rootView.findViewById(R.id.tv_scoreboard_title);
        this.tvArchived = rootView.findViewById(R.id.tv_archived);
        this.tvFacultyNames = rootView.findViewById(R.id.tv_faculty_names);
        this.tvFacultiesTitle = rootView.findViewById(R.id.tv_faculties_title);
        this.tvStudentNames = rootView.findViewById(R.id.tv_student_names);
        this.tvNoNotices = rootView.findViewById(R.id.tv_no_notices);
        this.llAddFaculty = rootView.findViewById(R.id.ll_add_faculty);
        this.llAddStudents = rootView.findViewById(R.id.ll_add_students);
        this.llShareBatch = rootView.findViewById(R.id.ll_share_batch);
        this.llAttendance = rootView.findViewById(R.id.ll_attendance);
        this.llBatchActions = rootView.findViewById(R.id.ll_batch_actions);
        this.llFacultySection = rootView.findViewById(R.id.ll_faculty_section);
        this.llStudentsSection = rootView.findViewById(R.id.ll_students_section);
        this.llJoinRequests = rootView.findViewById(R.id.ll_join_requests);
        this.llStudents = rootView.findViewById(R.id.ll_students);
        this.llSubjects = rootView.findViewById(R.id.ll_subjects);
        this.llCourse = rootView.findViewById(R.id.ll_course);
        this.llTimings = rootView.findViewById(R.id.ll_timings);
        this.llNoTimings = rootView.findViewById(R.id.ll_no_timings);
        this.llFaculties = rootView.findViewById(R.id.ll_faculties);
        this.llAnnouncements = rootView.findViewById(R.id.ll_announcements);
        this.llLatestNotice = rootView.findViewById(R.id.ll_latest_notice);
        // Each lookup returns the view carrying that id, and bind then searches inside it for the
        // included layout's own views.
        this.layoutNotice = LayoutBatchNoticeBinding.bind(rootView.findViewById(R.id.layout_notice));
        this.layoutScoreboard = LayoutScoreboardCardBinding.bind(rootView.findViewById(R.id.layout_scoreboard));
        this.layoutLiveCard = LayoutLiveCardBinding.bind(rootView.findViewById(R.id.layout_live_card));
        this.layoutZoomLiveCard = LayoutLiveCardBinding.bind(rootView.findViewById(R.id.layout_zoom_live_card));
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Mirrors LayoutInflater.inflate(resource, parent, attach), but always inflates without
     * attaching and adds the view afterwards. That way the binding wraps the layout's own root,
     * never the parent that an attaching inflate would return.
     */
    public static FragmentBatchOverviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching still gives the root layout params generated by parent,
        // so its width and height attributes are kept. parent may be null only when attachToParent
        // is false, since it is used below.
        View root = inflater.inflate(R.layout.fragment_batch_overview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentBatchOverviewBinding(root);
    }
}
