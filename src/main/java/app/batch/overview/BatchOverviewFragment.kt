/*
 * Shows one batch's overview screen for either a tutor or a student: header, timings, attendance,
 * live cards, notices, scoreboard, faculty and students. The user type in the fragment arguments
 * decides which one. The arguments give a first render in initViews. After that, the
 * OverviewViewModel's LiveData observers and the app-wide event bus request refreshes, and each
 * result re-renders the screen. Navigation and shared batch state (archived flag, edit rights,
 * timings) go through the host activity, which must implement BatchOverviewListener. The click
 * handlers read the batch, studentCount and coownerSettings fields, so each render updates those
 * fields before the handlers rely on them.
 */
package app.batch.overview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.model.batch.settings.BatchOwner
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.days.Day
import co.classplus.app.data.model.dynamiccards.CTAModel
import co.classplus.app.data.model.liveClasses.CreditsExhaustedMessage
import co.classplus.app.data.model.notices.history.NoticeHistory
import co.classplus.app.data.model.notices.history.NoticeHistoryItem
import co.classplus.app.data.model.peerchallenge.ScoreBoardSummary
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.classplus.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.tarly.uthly.R
import app.data.analytics.BatchAnalytics
import app.data.analytics.EventTracker
import app.data.analytics.uxcam.UxCamHelper
import app.databinding.FragmentBatchOverviewBinding
import app.ui.base.BaseFragment
import app.ui.base.ResourceStatus
import app.ui.common.CommonUtils
import app.ui.common.helpers.decoration.SpacingItemDecoration
import app.ui.common.helpers.dialog.ConfirmDialog
import app.ui.datepicker.AppConstants
import app.ui.datepicker.AppConstants.UserType
import app.ui.datepicker.ChatTimeFormatter
import app.ui.datepicker.DateUtils
import app.ui.datepicker.DeeplinkHandler
import app.ui.datepicker.ImageUtils
import app.ui.datepicker.Logger
import app.utils.events.BatchCodeEvent
import app.utils.events.RefreshEvent
import io.reactivex.disposables.Disposable
import java.util.Calendar
import javax.inject.Inject

/**
 * The suppression covers the deprecated platform calls below, such as the no-argument Handler
 * constructor, the typed Bundle getters and startActivityForResult.
 */
@Suppress("DEPRECATION")
class BatchOverviewFragment : BaseFragment() {

    /**
     * Both builders write the batch under the same argument keys that initViews reads back, so a
     * key renamed here must be renamed there too. The stored user type decides which of the two
     * optional extras initViews looks for.
     */
    companion object Factory {

        val logTag : String = BatchOverviewFragment::class.java.simpleName

        /**
         * The tutor builder stores co-owner settings but no timings list, so a tutor's timings
         * come only from the timings inside the batch data that renderBatch receives.
         */
        fun newTutorInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?): BatchOverviewFragment {
            val args = Bundle()
            args.putParcelable("param_batch_details", batch)
            args.putParcelable("param_coowner_settings", coownerSettings)
            args.putSerializable("param_user_type", UserType.TUTOR)

            val fragment = BatchOverviewFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The student builder stores a timings list but no co-owner settings, so for students
         * coownerSettings stays null and the permission checks below see only the owner test and a
         * null flag.
         */
        fun newStudentInstance(batch: BatchList?, timings : ArrayList<Timing>?): BatchOverviewFragment {
            val args = Bundle()
            args.putParcelable("param_batch_details", batch)
            args.putParcelableArrayList("param_timings", timings)
            args.putSerializable("param_user_type", UserType.STUDENT)

            val fragment = BatchOverviewFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Replaced by setBatchDetails on every full render, including with null. Click handlers and
     * analytics read it later. updateBatch does not touch it, so after a partial update it still
     * holds the last fully rendered batch.
     */
    private var batch: BatchList? = null

    /**
     * Set only from the tutor arguments or through updateCoownerSettings. It feeds the co-owner
     * permission checks in canManageStudents, canEditAttendance, editBatchDetails and
     * showBatchRecordedTimings.
     */
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * Set in onAttach and cleared in onDestroy. Every call goes through a safe call, so a check
     * such as isArchived() == false takes its else path when the listener is missing.
     */
    private var listener: BatchOverviewListener? = null
    /**
     * Holds the newest announcement that renderNotices built, so that downloadNotice can hand that
     * item to the host.
     */
    private var noticeItem: NoticeHistoryItem? = null
    private var userType: UserType? = null
    private lateinit var viewModel: OverviewViewModel

    @Inject
    lateinit var uxCamSingleton: UxCamHelper

    private lateinit var binding: FragmentBatchOverviewBinding
    private var timings : ArrayList<Timing>? = null
    /**
     * Set just before the user leaves for a deeplink or another activity. onResume then refreshes
     * once and clears it, so data changed elsewhere shows on return.
     */
    private var reloadOnResume = false
    /**
     * Holds the last known student count. renderBatch updates it only when the batch carries a
     * count, so a batch without one keeps the previous value. It decides between the attendance
     * and add-students paths and guards the live-card clicks.
     */
    private var studentCount = 0
    /**
     * Holds the event-bus subscription so that a rebuilt view or onDestroy can dispose it.
     */
    private var subscription: Disposable? = null
    /**
     * The no-argument constructor binds to the looper of the thread that builds the fragment.
     * Delayed live-card updates posted here run on that thread.
     */
    private val liveCardHandler = Handler()

    /**
     * Called from onCreateView before the ViewModel is looked up. Injection therefore runs first,
     * and injected fields such as uxCamSingleton are set before any handler uses them.
     */
    fun setupViews(view: View) {
        activityComponent.inject(this)
        applyFonts(view as ViewGroup)
    }

    override fun initViews(view: View) {
        // Hides both edit icons when either view-model check holds. No later line makes them
        // visible again for this view.
        if (viewModel.isLiveActive() || viewModel.canAccessBatch()) {
            binding.ivEditBatch.visibility = View.GONE
            binding.ivEditTimings.visibility = View.GONE
        }

        // Days are laid out side by side, and the item decoration adds the 16dp dimension as the
        // gap between them.
        binding.rvTimings.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val spaceBetweenDays = requireContext().resources.getDimension(R.dimen.ayp_16dp).toInt()
        binding.rvTimings.addItemDecoration(SpacingItemDecoration(spaceBetweenDays, 0))
        // The arguments are read before renderBatchHeaderSection runs, because that method reads
        // the batch and userType fields.
        batch = requireArguments().getParcelable("param_batch_details")
        userType = requireArguments().getSerializable("param_user_type") as UserType?
        if (userType == UserType.TUTOR) {
            coownerSettings = requireArguments().getParcelable("param_coowner_settings")
        } else {
            // student
            timings = requireArguments().getParcelableArrayList("param_timings")
            // Students never see attendance, batch actions, faculty, student or share sections, so
            // those are hidden once here.
            hideRecordedSections()
        }

        renderBatchHeaderSection()
        binding.swipeRefreshLayout.setOnRefreshListener {
            // When the swipe gesture fires this listener the layout is already showing its refresh
            // state. The inverted check therefore passes, and the request goes to the tutor or the
            // student refresh.
            if (!isNotRefreshing) {
                if (userType == UserType.TUTOR) {
                    viewModel.refreshTutorBatch(batch?.batchCode)
                } else {
                    viewModel.refreshStudentBatch(batch?.batchCode)
                }
            }
        }
        // Asks the host to show the batch content.
        listener?.showBatchContent()
        // This first render uses the batch from the arguments, so the screen shows data before any
        // network call returns.
        renderBatch(batch)
        subscribeToEvents()
        binding.tvMarkAttendance.setOnClickListener { markAttendance() }
        binding.btnMarkAttendance.setOnClickListener { markAttendance() }
        binding.layoutNotice.ivNoticeDownload.setOnClickListener { downloadNotice() }
        binding.ivEditBatch.setOnClickListener { editBatchDetails() }
        binding.ivEditTimings.setOnClickListener { showBatchRecordedTimings() }
        binding.tvEditTimings.setOnClickListener { showBatchRecordedTimings() }
        binding.llAddFaculty.setOnClickListener { addFacultyOptions() }
        binding.llAddStudents.setOnClickListener { openAddStudents() }
        binding.tvViewTimings.setOnClickListener { openTimings() }
        binding.llShareBatch.setOnClickListener { shareBatchOnWhatsApp() }
        binding.tvViewStudents.setOnClickListener { openStudentList() }
        // The observers are attached last. The first LiveData value they deliver replaces the
        // argument-based render.
        observeViewModel()
    }

    /**
     * Only the student branch of initViews calls this. No method here makes these sections visible
     * again.
     */
    fun hideRecordedSections() {
        binding.llAttendance.visibility = View.GONE
        binding.llBatchActions.visibility = View.GONE
        binding.llFacultySection.visibility = View.GONE
        binding.llStudentsSection.visibility = View.GONE
        binding.llShareBatch.visibility = View.GONE
    }

    fun observeViewModel() {
        // Each observer is bound to viewLifecycleOwner, so a rebuilt view replaces the observers
        // of the destroyed one instead of adding to them.
        viewModel.batchDetailsLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                // All five observers follow the same pattern: LOADING shows both the progress bar
                // and the swipe indicator. ERROR only hides them and shows no message. SUCCESS
                // hides them before acting on the data. Other states are ignored.
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val batchDetails = resource.data
                    if (batchDetails != null) {
                        // A SUCCESS with null data hides the loading state but leaves the old
                        // render on screen.
                        renderBatch(batchDetails)
                    }
                }
                else -> {
                }
            }
        }
        viewModel.batchUpdateLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val batchDetails = resource.data
                    if (batchDetails != null) {
                        // Batch updates get only the partial render in updateBatch: notices, both
                        // live cards and the scoreboard. The header, timings, attendance and
                        // counts keep their previous values.
                        updateBatch(batchDetails)
                    }
                }
                else -> {
                }
            }
        }
        viewModel.deleteResultLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showSuccessToast(R.string.delete_success)
                    // A successful delete shows a toast and then reloads the whole batch, so every
                    // section reflects the removal.
                    refreshBatch()
                }
                else -> {
                }
            }
        }
        viewModel.removeResultLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showSuccessToast(R.string.delete_success)
                    // Live-session removals started from the live-card options sheet report here,
                    // and the batch reload rebuilds the live cards.
                    refreshBatch()
                }
                else -> {
                }
            }
        }
        viewModel.archiveResultLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val archive = resource.data
                    if (archive != null) {
                        // showArchiveToast only logs the analytics event. The toast text comes
                        // from the isOne check that follows.
                        showArchiveToast(archive)
                        if (CommonUtils.isOne(archive)) {
                            showSuccessToast(R.string.batch_archived)
                        } else {
                            showSuccessToast(R.string.batch_unarchived)
                        }
                    }
                    // The reload runs even when the archive value is null, so the archived flag
                    // and the dimmed controls are re-read from the server.
                    refreshBatch()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Besides the view-model data, this is the only path here that renders the scoreboard, because
     * renderBatch never calls renderScoreboard.
     */
    fun updateBatch(batchDetails: BatchList) {
        viewModel.setBatchData(batchDetails)

        renderNotices(batchDetails.announcements)
        renderLiveCard(batchDetails.liveCard)
        renderZoomLiveCard(batchDetails.zoomLiveCard)
        renderScoreboard(batchDetails.scoreboardSummary)
    }

    fun renderBatch(batchDetails: BatchList?) {
        // The view model and the batch field are set before anything below reads them. Handlers
        // and the share check at the end read the batch field, not the parameter.
        viewModel.setBatchData(batchDetails)
        setBatchDetails(batchDetails)
        renderTimings(batchDetails?.timings)
        // A null batch passes false. The host stores the flag before updateArchiveUi reads it back
        // through isArchived.
        listener?.setArchived(batchDetails?.isArchive == 1)
        // With 3 present and 1 absent, the summary text comes from the view model and the button
        // reads update. With 0 and 0, or a null present count, it shows the no-attendance text and
        // mark.
        if (batchDetails?.presentStudents != null && (batchDetails.presentStudents > 0 || batchDetails.absentStudents > 0)) {
            binding.tvAttendanceSummary.text = viewModel.attendanceSummary(batchDetails.presentStudents, batchDetails.absentStudents)
            binding.tvMarkAttendance.setText(R.string.update)
        } else {
            binding.tvAttendanceSummary.setText(R.string.no_attendance_marked)
            binding.tvMarkAttendance.setText(R.string.mark)
        }
        // This can hide the attendance row after the text above was filled in. Nothing here shows
        // the row again once hidden.
        if (viewModel.hideAttendance()) {
            binding.llAttendance.visibility = View.GONE
        }
        // renderTimings has already run with the batch's timings. For students the header call
        // renders the argument timings again, and those replace the batch's timings on screen.
        renderBatchHeaderSection()
        renderLiveCard(batchDetails?.liveCard)
        renderZoomLiveCard(batchDetails?.zoomLiveCard)
        renderNotices(batchDetails?.announcements)
        // render students
        if (batchDetails?.currentStudentsCount != null) {
            val studentCount = batchDetails.currentStudentsCount!!.toInt()
            renderStudents(batchDetails.students, studentCount)
            renderFaculties(batchDetails.faculties, studentCount)
            this.studentCount = studentCount
        }
        // Runs after studentCount and the archived flag are updated, so the button text and the
        // dimming match this batch.
        updateArchiveUi()
        binding.tvStudentsCount.text = getString(R.string.students_count, batchDetails?.currentStudentsCount)
        // With 2 pending requests the row shows the formatted join-requests text. Tapping it calls
        // setSharingEnabled(true), while tapping the students row below calls it with false.
        if (batchDetails?.requestedStudentsCount == null || batchDetails.requestedStudentsCount.toInt() <= 0) {
            binding.llJoinRequests.visibility = View.GONE
        } else {
            binding.llJoinRequests.visibility = View.VISIBLE
            binding.tvJoinRequests.text = getString(R.string.x_join_requests, batchDetails.requestedStudentsCount)
            binding.tvJoinRequests.setOnClickListener { listener?.setSharingEnabled(true) }
        }
        binding.llStudents.setOnClickListener { listener?.setSharingEnabled(false) }
        // An archived batch always hides sharing. Otherwise the row shows only when the view model
        // reports a tutor and the batch has share text.
        if (CommonUtils.isOne(batch?.isArchive)) {
            binding.llShareBatch.visibility = View.GONE
        } else if (viewModel.isTutor() && CommonUtils.hasText(batch?.shareMessage)) {
            binding.llShareBatch.visibility = View.VISIBLE
        } else {
            binding.llShareBatch.visibility = View.GONE
        }
    }

    /**
     * Reads the batch field rather than a parameter, so callers must store the batch first.
     * initViews and renderBatch both do that.
     */
    fun renderBatchHeaderSection() {
        binding.llSubjects.visibility = View.VISIBLE
        binding.llCourse.visibility = View.VISIBLE
        // The trim removes every leading or trailing character at or below the space character,
        // not only spaces.
        binding.tvBatchName.text = batch?.name?.trim { it <= ' ' }
        // A non-empty subject list shows the subjects in black and turns on the timings container.
        if (batch?.subjects != null && batch?.subjects?.size!! > 0) {
            // Wrapping the list in listOf makes the join produce its bracketed form. For subjects
            // [Math, Physics] the text becomes "[Math, Physics]", then "Math, Physics" once the
            // brackets are removed.
            binding.tvSubjects.text = listOf(batch?.subjects).joinToString(", ")
                    .replace("[", "")
                    .replace("]", "")
                    .trim { it <= ' ' }
            binding.llTimings.visibility = View.VISIBLE
            binding.llNoTimings.visibility = View.GONE
            binding.tvSubjects.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        } else if (viewModel.isTutor()) {
            // A tutor with no subjects sees an add-subjects prompt in the accent colour. The click
            // listener below makes the prompt open batch editing.
            binding.tvSubjects.setText(R.string.add_subjects)
            binding.tvSubjects.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_front))
            binding.llTimings.visibility = View.VISIBLE
            binding.llNoTimings.visibility = View.GONE
        } else {
            // A student with no subjects loses the subjects row and the timings list, and gets the
            // no-timings placeholder instead.
            binding.llSubjects.visibility = View.GONE
            binding.llTimings.visibility = View.GONE
            binding.llNoTimings.visibility = View.VISIBLE
        }
        if (CommonUtils.hasText(batch?.courseName)) {
            binding.tvCourse.text = batch?.courseName
            binding.tvCourse.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        } else if (viewModel.isTutor()) {
            // The course row follows the same pattern: a filled course shows in black, a tutor
            // with no course gets a prompt, and a student with no course loses the row.
            binding.tvCourse.setText(R.string.add_course)
            binding.tvCourse.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_front))
        } else {
            binding.llCourse.visibility = View.GONE
        }
        binding.tvBatchCode.text = batch?.batchCode
        // The created date is parsed with the pattern from the date_format_Z_gmt string resource
        // and shown as day/month/year.
        binding.tvCreatedDate.text = DateUtils.formatDate(batch?.createdDate, requireContext().getString(R.string.date_format_Z_gmt), "dd/MM/yyyy")
        if (userType == UserType.STUDENT) {
            // Students render the timings list from their arguments here, so every header render
            // repeats it.
            renderTimings(timings)
        }
        // The tap is ignored for students and for a course that is already set. A tutor tapping an
        // empty course goes straight to editBatchDetails, which still checks the archive state and
        // edit rights.
        binding.tvCourse.setOnClickListener {
            if (viewModel.isTutor()) {
                if (batch?.courseName.isNullOrEmpty()) {
                    editBatchDetails()
                }
            }
        }
        // Same rule for subjects: only a tutor with a null or empty subject list is sent to
        // editBatchDetails.
        binding.tvSubjects.setOnClickListener {
            if (viewModel.isTutor()) {
                if (batch?.subjects == null || batch?.subjects?.size!! <= 0) {
                    editBatchDetails()
                }
            }
        }
    }

    /**
     * A null summary hides both the title and the card.
     */
    fun renderScoreboard(summary: ScoreBoardSummary?) {
        if (summary != null) {
            binding.tvScoreboardTitle.visibility = View.VISIBLE
            binding.layoutScoreboard.layoutScoreboardCard.visibility = View.VISIBLE
            binding.tvScoreboardTitle.text = summary.title
            val scoreboard = summary.scoreboardCard
            if (scoreboard != null) {
                val info = scoreboard.info
                // The drawables passed here are fallback images for the info icons.
                ImageUtils.loadImage(binding.layoutScoreboard.ivInfoIcon, info?.icon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_rank))
                binding.layoutScoreboard.tvInfoSubHeading.text = info?.subHeading
                binding.layoutScoreboard.tvInfoHeading.text = info?.heading
                val info2 = scoreboard.info2
                ImageUtils.loadImage(binding.layoutScoreboard.ivInfo2Icon, info2?.icon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_price_cut))
                binding.layoutScoreboard.tvInfo2SubHeading.text = info2?.subHeading
                binding.layoutScoreboard.tvInfo2Text.text = info2?.heading
                ImageUtils.loadBackground(binding.layoutScoreboard.ivScoreboardBackground, scoreboard.backgroundUrl)
                val cta = scoreboard.cta
                binding.layoutScoreboard.tvScoreboardCta.text = cta?.text
                // The hex strings are fallback colours used by ImageUtils.setTextColor for the CTA
                // text.
                ImageUtils.setTextColor(binding.layoutScoreboard.tvScoreboardCta, cta?.textColor, "#009AE0")
                // The listener reads the CTA's deeplink when it is tapped. A missing deeplink
                // records the analytics event and does nothing else.
                binding.layoutScoreboard.tvScoreboardCta.setOnClickListener {
                    trackBatchEvent("Scoreboard click", batch, true)
                    if (scoreboard.cta?.deeplink != null) {
                        val deeplink = scoreboard.cta?.deeplink
                        if (deeplink != null) {
                            DeeplinkHandler.handleDeeplink(requireContext(), deeplink, null)
                        }
                    }
                }
                // The footer shows only when the scoreboard has one. Its tap logs the view-all
                // event and follows the footer's deeplink when present.
                if (scoreboard.footer != null) {
                    binding.layoutScoreboard.llScoreboardFooter.visibility = View.VISIBLE
                    val footer = scoreboard.footer
                    ImageUtils.loadImage(binding.layoutScoreboard.ivFooterLeftIcon, footer?.leftIcon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_win_points))
                    ImageUtils.loadImage(binding.layoutScoreboard.ivFooterRightIcon, footer?.rightIcon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black))
                    binding.layoutScoreboard.tvFooterText.text = footer?.text
                    ImageUtils.setTextColor(binding.layoutScoreboard.tvFooterText, footer?.textColor, "#000000")
                    binding.layoutScoreboard.llScoreboardFooter.setOnClickListener {
                        trackBatchEvent("View all challenges click", batch, true)
                        if (scoreboard.footer?.deeplink != null) {
                            DeeplinkHandler.handleDeeplink(requireContext(), scoreboard.footer?.deeplink!!, null)
                        }
                    }
                } else {
                    binding.layoutScoreboard.llScoreboardFooter.visibility = View.GONE
                }
            }
        } else {
            binding.tvScoreboardTitle.visibility = View.GONE
            binding.layoutScoreboard.layoutScoreboardCard.visibility = View.GONE
        }
    }

    /**
     * The batch owner always passes. Anyone else depends on the co-owner
     * studentManagementPermission flag, which is null for students and whenever no settings were
     * given.
     */
    fun canManageStudents(): Boolean {
        return if (batch != null && viewModel.isOwner(batch!!.ownerId)) {
            true
        } else {
            CommonUtils.isOne(coownerSettings?.studentManagementPermission)
        }
    }

    /**
     * Same rule as canManageStudents, but it uses the co-owner attendancePermission flag.
     */
    fun canEditAttendance(): Boolean {
        return if (batch != null && viewModel.isOwner(batch!!.ownerId)) {
            true
        } else {
            CommonUtils.isOne(coownerSettings?.attendancePermission)
        }
    }

    /**
     * When archived, the edit icons and the add rows are dimmed to half opacity, but their
     * listeners stay. Each handler checks isArchived itself. The attendance button then reads
     * unarchive, and markAttendance routes that tap to the unarchive flow.
     */
    fun updateArchiveUi() {
        if (listener?.isArchived() == true) {
            binding.tvArchived.visibility = View.VISIBLE
            binding.btnMarkAttendance.setText(R.string.unarchive_batch)
            binding.ivEditBatch.alpha = 0.5f
            binding.ivEditTimings.alpha = 0.5f
            binding.llAddFaculty.alpha = 0.5f
            binding.llAddStudents.alpha = 0.5f
        } else {
            binding.tvArchived.visibility = View.GONE
            binding.ivEditBatch.alpha = 1f
            binding.ivEditTimings.alpha = 1f
            binding.llAddFaculty.alpha = 1f
            binding.llAddStudents.alpha = 1f
            // An unarchived batch with 5 students shows mark attendance. With 0 students it shows
            // add students, which matches the markAttendance path that opens add students.
            if (studentCount > 0) {
                binding.btnMarkAttendance.setText(R.string.mark_attendance)
            } else {
                binding.btnMarkAttendance.setText(R.string.add_students)
            }
        }
    }

    fun openStudentList() {
        // Tutors need the host's edit permission to open the list. Students open it with no check.
        if (viewModel.isTutor()) {
            if (listener?.canEditBatch() == true) {
                listener?.openStudentList()
            }
        } else {
            listener?.openStudentList()
        }
    }

    fun openTimings() {
        listener?.openTimings()
    }

    /**
     * One handler serves both the attendance text and the attendance button.
     */
    fun markAttendance() {
        if (listener?.isArchived() == false) {
            if (listener?.canEditBatch() == true) {
                // Analytics failures are only logged, so tracking never blocks navigation.
                try {
                    val params = HashMap<String, Any>()
                    if (batch != null) {
                        params["batchId"] = batch!!.batchId
                    }
                    val batchCode = batch?.batchCode
                    if (batchCode != null) {
                        params["batchCode"] = batchCode
                    }
                    val batchName = batch?.name
                    if (batchName != null) {
                        params["batchName"] = batchName
                    }
                    BatchAnalytics.trackAttendance(requireContext(), params)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
                // With students present, attendance opens only with attendance rights. With none,
                // the tap opens add students for those allowed to manage students. Everyone else
                // gets the access error toast.
                if (studentCount > 0) {
                    if (canEditAttendance()) {
                        listener?.openAttendance()
                    } else {
                        showErrorToast(R.string.faculty_access_error)
                    }
                } else if (canManageStudents()) {
                    listener?.openAddStudents()
                } else {
                    showErrorToast(R.string.faculty_access_error)
                }
            }
        } else {
            // The archived branch, also taken when no listener is attached, offers unarchiving
            // only to the owner. Others are told to ask the owner.
            if (batch != null && viewModel.isOwner(batch!!.ownerId)) {
                ConfirmDialog(
                        requireContext(),
                        4,
                        R.drawable.ic_unarchive_dialog,
                        getString(R.string.unarchive_confirmation),
                        getString(R.string.you_are_about_to_unarchive),
                        getString(R.string.yes_unarchive),
                        object : ConfirmDialog.Listener {
                            override fun onPositiveButtonClicked(from: Int) {
                                trackBatchEvent("Unarchive batch click", batch, false)
                                // The result arrives through archiveResultLiveData, whose observer
                                // shows the toast and reloads the batch.
                                viewModel.updateArchiveStatus(batch?.batchCode, AppConstants.YesNo.NO.value, AppConstants.YesNo.YES.value)
                            }

                            override fun onNegativeButtonClicked(from: Int) {}
                        },
                        true,
                        getString(R.string.cancel_caps),
                        true
                ).show()
            } else {
                showErrorMessage(getString(R.string.ask_onwer_to_unarchive))
            }
        }
    }

    /**
     * Handles both the edit-timings icon and its text. Archived batches, and a missing listener,
     * only get the archive toast.
     */
    fun showBatchRecordedTimings() {
        if (listener?.isArchived() == false) {
            if (viewModel.isTutor()) {
                try {
                    val params = HashMap<String, Any>()
                    params["ACTION"] = "Batch edit timing icon click"
                    if (batch != null) {
                        params["batchId"] = batch!!.batchId
                        params["batchCode"] = batch!!.batchCode
                        params["batchName"] = batch!!.name
                        params["batchCategory"] = batch!!.subjects.toString()
                        params["batchCourse"] = batch!!.courseName
                    }
                    EventTracker.track(params, requireContext())
                } catch (e: Exception) {
                    Logger.logException(e)
                }
                // Tutors with subjects set go straight to timings. Without subjects they must pass
                // the permission check and are then asked to fill in batch details first.
                if (batch?.subjects != null && batch?.subjects?.size!! > 0) {
                    listener?.openTimings()
                    return
                }
                val isOwner = batch != null && viewModel.isOwner(batch!!.ownerId)
                // A non-owner needs co-owner settings whose batchEditPermission flag passes isOne.
                // Missing settings are treated as no permission.
                if (!isOwner && (coownerSettings == null || !CommonUtils.isOne(coownerSettings?.batchEditPermission))) {
                    showErrorToast(R.string.faculty_access_error)
                    return
                }
                ConfirmDialog(
                        requireContext(),
                        4,
                        R.drawable.ic_delete_dialog,
                        getString(R.string.missing_info),
                        getString(R.string.we_require_few_details),
                        getString(R.string.add_batch_details),
                        object : ConfirmDialog.Listener {
                            override fun onPositiveButtonClicked(from: Int) {
                                // The positive button hands the host this action code with refresh
                                // off. The host performs the action.
                                listener?.performBatchAction(1231190, false)
                            }

                            override fun onNegativeButtonClicked(from: Int) {}
                        },
                        true,
                        getString(R.string.cancel_caps),
                        true
                ).show()
            } else {
                listener?.openTimings()
            }
        } else {
            showErrorToast(R.string.archive_batch)
        }
    }

    fun renderTimings(timings: ArrayList<Timing>?) {
        // An empty or null list takes the else branch.
        if (timings != null && timings.size > 0) {
            binding.llTimings.visibility = View.VISIBLE
            binding.llNoTimings.visibility = View.GONE
            // A new adapter replaces the old one on every call, so the list is rebuilt from the
            // given timings.
            binding.rvTimings.adapter = TimingAdapter(requireContext(), timings, 0, false)
            if (listener != null) {
                // The host receives the converted timing items with refresh off, so it holds the
                // same timings the strip shows.
                listener?.setTimings(viewModel.timingItems(timings), false)
            }
            // Students get a view link and tutors an edit link, never both.
            if (!viewModel.isTutor()) {
                binding.tvViewTimings.visibility = View.VISIBLE
                binding.tvEditTimings.visibility = View.GONE
            } else {
                binding.tvViewTimings.visibility = View.GONE
                binding.tvEditTimings.visibility = View.VISIBLE
            }
        } else {
            // With no timings the edit link is always hidden. The placeholder swap happens only
            // when isLiveActive or canAccessBatch holds; otherwise the containers keep the
            // visibility the header section set.
            binding.tvEditTimings.visibility = View.GONE
            if (viewModel.isLiveActive() || viewModel.canAccessBatch()) {
                binding.llTimings.visibility = View.GONE
                binding.llNoTimings.visibility = View.VISIBLE
            }
            binding.tvViewTimings.visibility = View.GONE
            // An empty adapter replaces any earlier list, so old days do not stay on screen.
            binding.rvTimings.adapter = TimingAdapter(requireContext(), ArrayList(), 0, false)
        }
    }

    /**
     * Renders the second live card. It follows renderLiveCard but has no credits message, no
     * scheduled switch and no eligibility check.
     */
    fun renderZoomLiveCard(liveCard: BatchList.LiveCard?) {
        // The no-students dialog is built on every render even if never shown. Both tap handlers
        // share this one instance, and the isShowing check stops it opening twice.
        val alertDialog = ConfirmDialog(
                requireContext(),
                4,
                R.drawable.ic_delete_dialog,
                getString(R.string.no_students_added),
                getString(R.string.there_are_no_students_in_batch),
                getString(R.string.add_students),
                object : ConfirmDialog.Listener {
                    override fun onPositiveButtonClicked(from: Int) {
                        listener?.openAddStudents()
                    }

                    override fun onNegativeButtonClicked(from: Int) {}
                },
                true,
                getString(R.string.cancel_caps),
                true
        )
        if (liveCard != null) {
            binding.layoutZoomLiveCard.llLiveCard.visibility = View.VISIBLE
            if (CommonUtils.hasText(liveCard.imageUrl)) {
                binding.layoutZoomLiveCard.ivLiveCardImage.visibility = View.VISIBLE
                ImageUtils.loadImage(binding.layoutZoomLiveCard.ivLiveCardImage, liveCard.imageUrl, ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live))
            } else {
                binding.layoutZoomLiveCard.ivLiveCardImage.visibility = View.GONE
            }
            // Each text part shows only when it has text, so an empty field collapses instead of
            // leaving a blank gap.
            if (CommonUtils.hasText(liveCard.text)) {
                binding.layoutZoomLiveCard.tvLiveCardText.visibility = View.VISIBLE
                binding.layoutZoomLiveCard.tvLiveCardText.text = liveCard.text
            } else {
                binding.layoutZoomLiveCard.tvLiveCardText.visibility = View.GONE
            }
            if (CommonUtils.isOne(liveCard.canEdit)) {
                binding.layoutZoomLiveCard.ivLiveCardOptions.visibility = View.VISIBLE
            } else {
                binding.layoutZoomLiveCard.ivLiveCardOptions.visibility = View.GONE
            }
            if (CommonUtils.hasText(liveCard.text2)) {
                binding.layoutZoomLiveCard.tvLiveCardText2.visibility = View.VISIBLE
                binding.layoutZoomLiveCard.tvLiveCardText2.text = liveCard.text2
            } else {
                binding.layoutZoomLiveCard.tvLiveCardText2.visibility = View.GONE
            }
            if (liveCard.cta != null) {
                // The CTA is made visible only when it has text. Without text it keeps whatever
                // visibility it had before.
                if (CommonUtils.hasText(liveCard.cta.text)) {
                    binding.layoutZoomLiveCard.tvLiveCardCta.visibility = View.VISIBLE
                    binding.layoutZoomLiveCard.tvLiveCardCta.text = liveCard.cta.text
                }
                // If no class is live and the batch has no students, managers get the add-students
                // dialog and others a toast. Otherwise the deeplink opens with reloadOnResume set,
                // so the batch reloads on return.
                binding.layoutZoomLiveCard.tvLiveCardCta.setOnClickListener {
                    if (!viewModel.isLiveActive() && studentCount <= 0) {
                        if (canManageStudents()) {
                            if (!alertDialog.isShowing) {
                                alertDialog.show()
                            }
                        } else {
                            showToast(getString(R.string.please_add_student_to_batch_frist))
                        }
                    } else if (liveCard.cta.deeplink != null) {
                        reloadOnResume = true
                        DeeplinkHandler.handleDeeplink(requireContext(), liveCard.cta.deeplink!!, null)
                    }
                    // The event name is the CTA's current on-screen text. Blank text logs nothing.
                    if (!binding.layoutZoomLiveCard.tvLiveCardCta.text.isNullOrBlank()) {
                        trackBatchEvent(binding.layoutZoomLiveCard.tvLiveCardCta.text.toString(), batch, false)
                    }
                }
            } else {
                binding.layoutZoomLiveCard.tvLiveCardCta.visibility = View.GONE
            }
            binding.layoutZoomLiveCard.llLiveCard.setOnClickListener {
                // A tap on the whole card follows the same rule as the CTA, except that those who
                // cannot manage students get the access error toast.
                if (!viewModel.isLiveActive() && studentCount <= 0) {
                    if (canManageStudents()) {
                        if (!alertDialog.isShowing) {
                            alertDialog.show()
                        }
                    } else {
                        showErrorToast(R.string.faculty_access_error)
                    }
                } else if (liveCard.cta != null && liveCard.cta.deeplink != null) {
                    reloadOnResume = true
                    DeeplinkHandler.handleDeeplink(requireContext(), liveCard.cta.deeplink!!, null)
                }
                if (!binding.layoutZoomLiveCard.tvLiveCardCta.text.isNullOrBlank()) {
                    trackBatchEvent(binding.layoutZoomLiveCard.tvLiveCardCta.text.toString(), batch, false)
                }
            }
            // The first emblem needs text to show. Its icon shows only when an icon address is
            // present.
            if (liveCard.emblem != null && CommonUtils.hasText(liveCard.emblem.text)) {
                binding.layoutZoomLiveCard.tvEmblem.visibility = View.VISIBLE
                binding.layoutZoomLiveCard.tvEmblem.text = liveCard.emblem.text
                if (CommonUtils.hasText(liveCard.emblem.iconUrl)) {
                    binding.layoutZoomLiveCard.ivEmblemIcon.visibility = View.VISIBLE
                    ImageUtils.loadImageWithPlaceholder(binding.layoutZoomLiveCard.ivEmblemIcon, liveCard.emblem.iconUrl, R.drawable.ic_clock_time_colorsecondarytext)
                } else {
                    binding.layoutZoomLiveCard.ivEmblemIcon.visibility = View.GONE
                }
            } else {
                binding.layoutZoomLiveCard.tvEmblem.visibility = View.GONE
                binding.layoutZoomLiveCard.ivEmblemIcon.visibility = View.GONE
            }
            if (liveCard.emblem2 != null && CommonUtils.hasText(liveCard.emblem2.text)) {
                binding.layoutZoomLiveCard.llEmblem2.visibility = View.VISIBLE
                binding.layoutZoomLiveCard.tvEmblem2.text = liveCard.emblem2.text
                ImageUtils.setTextColor(binding.layoutZoomLiveCard.tvEmblem2, liveCard.emblem2.color, "#FFFFFF")
                // Color.parseColor throws on a missing or malformed colour string. The exception
                // is logged, and the emblem keeps its text with an untinted background.
                try {
                    ImageUtils.tintDrawable(binding.layoutZoomLiveCard.llEmblem2.background, Color.parseColor(liveCard.emblem2.bgColor))
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            } else {
                binding.layoutZoomLiveCard.llEmblem2.visibility = View.GONE
            }
            // The emblem row disappears only when editing is not allowed and there is no second
            // emblem.
            if (!CommonUtils.isOne(liveCard.canEdit) && liveCard.emblem2 == null) {
                binding.layoutZoomLiveCard.llEmblems.visibility = View.GONE
            } else {
                binding.layoutZoomLiveCard.llEmblems.visibility = View.VISIBLE
            }
            // This check decides the final visibility of the options icon: it shows when any one
            // of edit, delete or start-new is allowed, which can override the canEdit-only setting
            // above.
            if (!CommonUtils.isOne(liveCard.canEdit) && !CommonUtils.isOne(liveCard.canDelete) && !CommonUtils.isOne(liveCard.canStartnew)) {
                binding.layoutZoomLiveCard.ivLiveCardOptions.visibility = View.GONE
            } else {
                binding.layoutZoomLiveCard.ivLiveCardOptions.visibility = View.VISIBLE
            }
            binding.layoutZoomLiveCard.ivLiveCardOptions.setOnClickListener { showLiveCardOptions(liveCard) }
        } else {
            binding.layoutZoomLiveCard.llLiveCard.visibility = View.GONE
        }
    }

    /**
     * Renders the main live card: the same content and tap routing as the second card, plus a
     * credits message, a scheduled switch to the join state, and an eligibility check before the
     * deeplink.
     */
    @SuppressLint("Range")
    fun renderLiveCard(liveCard: BatchList.LiveCard?) {
        val alertDialog = ConfirmDialog(
                requireContext(),
                4,
                R.drawable.ic_delete_dialog,
                getString(R.string.no_students_added),
                getString(R.string.there_are_no_students_in_batch),
                getString(R.string.add_students),
                object : ConfirmDialog.Listener {
                    override fun onPositiveButtonClicked(from: Int) {
                        listener?.openAddStudents()
                    }

                    override fun onNegativeButtonClicked(from: Int) {}
                },
                true,
                getString(R.string.cancel_caps),
                true
        )
        if (liveCard != null) {
            binding.layoutLiveCard.llLiveCard.visibility = View.VISIBLE
            if (CommonUtils.hasText(liveCard.imageUrl)) {
                binding.layoutLiveCard.ivLiveCardImage.visibility = View.VISIBLE
                ImageUtils.loadImage(binding.layoutLiveCard.ivLiveCardImage, liveCard.imageUrl, ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live))
            } else {
                binding.layoutLiveCard.ivLiveCardImage.visibility = View.GONE
            }
            if (CommonUtils.hasText(liveCard.text)) {
                binding.layoutLiveCard.tvLiveCardText.visibility = View.VISIBLE
                binding.layoutLiveCard.tvLiveCardText.text = liveCard.text
            } else {
                binding.layoutLiveCard.tvLiveCardText.visibility = View.GONE
            }
            // Runs on every render, so a card without a credits message hides the one left from an
            // earlier render.
            renderCreditsMessage(liveCard.creditsExhaustedMessage)
            if (CommonUtils.isOne(liveCard.canEdit)) {
                binding.layoutLiveCard.ivLiveCardOptions.visibility = View.VISIBLE
            } else {
                binding.layoutLiveCard.ivLiveCardOptions.visibility = View.GONE
            }
            if (CommonUtils.hasText(liveCard.text2)) {
                binding.layoutLiveCard.tvLiveCardText2.visibility = View.VISIBLE
                binding.layoutLiveCard.tvLiveCardText2.text = liveCard.text2
            } else {
                binding.layoutLiveCard.tvLiveCardText2.visibility = View.GONE
            }
            if (liveCard.cta != null) {
                if (CommonUtils.hasText(liveCard.cta.text)) {
                    binding.layoutLiveCard.tvLiveCardCta.visibility = View.VISIBLE
                    binding.layoutLiveCard.tvLiveCardCta.text = liveCard.cta.text
                    if (liveCard.cta.deeplink != null) {
                        // Only a CTA whose deeplink screen is AGORA_SCHEDULED schedules the
                        // switch. paramOne is read as a time on the same millisecond clock as
                        // Calendar, and a missing or non-numeric value schedules nothing.
                        if (liveCard.cta.deeplink?.screen == "AGORA_SCHEDULED") {
                            try {
                                val timeInMillis = Calendar.getInstance().timeInMillis
                                val scheduledTime = liveCard.cta.deeplink?.paramOne?.toLongOrNull()
                                val delay = if (scheduledTime == null) null else scheduledTime - timeInMillis
                                if (delay != null) {
                                    // A start 10000 ms away posts the switch after 10000 ms. A
                                    // start already past gives a negative delay, which is raised
                                    // to 1 ms so the switch runs almost at once.
                                    val postDelay = if (delay < 0L) 1L else delay
                                    // once the scheduled start time is reached, switch the card to its join / go live state
                                    liveCardHandler.removeCallbacksAndMessages(null)
                                    liveCardHandler.postDelayed({
                                        // When the switch runs, the CTA and text become visible.
                                        // The join texts are used while a class is live, the
                                        // go-live texts for tutors, and anyone else keeps the
                                        // existing texts.
                                        binding.layoutLiveCard.tvLiveCardCta.visibility = View.VISIBLE
                                        binding.layoutLiveCard.tvLiveCardText.visibility = View.VISIBLE
                                        if (viewModel.isLiveActive()) {
                                            binding.layoutLiveCard.tvLiveCardCta.setText(R.string.join_now_caps)
                                            binding.layoutLiveCard.tvLiveCardText.setText(R.string.click_on_join_now)
                                        } else if (viewModel.isTutor()) {
                                            binding.layoutLiveCard.tvLiveCardCta.setText(R.string.go_live_caps)
                                            binding.layoutLiveCard.tvLiveCardText.setText(R.string.click_on_go_live)
                                        }
                                    }, postDelay)
                                }
                            } catch (e: Exception) {
                                Logger.logException(e)
                            }
                        }
                    }
                }
                binding.layoutLiveCard.tvLiveCardCta.setOnClickListener {
                    if (viewModel.isTutor()) {
                        trackUxCamEvent("Go Live Overview Click", batch)
                    }
                    // Tutor taps are also logged to UxCam. The no-students guard comes first,
                    // before eligibility is considered.
                    if (!viewModel.isLiveActive() && studentCount <= 0) {
                        if (canManageStudents()) {
                            if (!alertDialog.isShowing) {
                                alertDialog.show()
                            }
                        } else {
                            showToast(getString(R.string.please_add_student_to_batch_frist))
                        }
                    } else if (liveCard.isLiveClassEligible == 1) {
                        if (liveCard.cta != null && liveCard.cta.deeplink != null) {
                            if (CommonUtils.isOne(liveCard.cta.isExistingSession)) {
                                // This writes the existing-session value into the deeplink object
                                // itself, so it stays set for later taps on the same card model.
                                liveCard.cta.deeplink?.paramThree = liveCard.cta.isExistingSession.toString()
                            }
                            handleCtaClick(liveCard.cta)
                        }
                    } else {
                        showBuyCourseSheet(liveCard)
                    }
                }
            } else {
                binding.layoutLiveCard.tvLiveCardCta.visibility = View.GONE
            }
            binding.layoutLiveCard.llLiveCard.setOnClickListener {
                // A tap on the whole card skips the existing-session step and does nothing when
                // the card has no CTA. Otherwise it follows the same eligibility rule as the CTA.
                if (!viewModel.isLiveActive() && studentCount <= 0) {
                    if (canManageStudents()) {
                        if (!alertDialog.isShowing) {
                            alertDialog.show()
                        }
                    } else {
                        showErrorToast(R.string.faculty_access_error)
                    }
                } else if (liveCard.cta != null) {
                    if (liveCard.isLiveClassEligible == 1) {
                        if (liveCard.cta.deeplink != null) {
                            handleCtaClick(liveCard.cta)
                        }
                    } else {
                        showBuyCourseSheet(liveCard)
                    }
                }
            }
            // The emblem, second-emblem, emblem-row and options-icon rules below match those of
            // the second live card.
            if (liveCard.emblem != null && CommonUtils.hasText(liveCard.emblem.text)) {
                binding.layoutLiveCard.tvEmblem.visibility = View.VISIBLE
                binding.layoutLiveCard.tvEmblem.text = liveCard.emblem.text
                if (CommonUtils.hasText(liveCard.emblem.iconUrl)) {
                    binding.layoutLiveCard.ivEmblemIcon.visibility = View.VISIBLE
                    ImageUtils.loadImageWithPlaceholder(binding.layoutLiveCard.ivEmblemIcon, liveCard.emblem.iconUrl, R.drawable.ic_clock_time_colorsecondarytext)
                } else {
                    binding.layoutLiveCard.ivEmblemIcon.visibility = View.GONE
                }
            } else {
                binding.layoutLiveCard.tvEmblem.visibility = View.GONE
                binding.layoutLiveCard.ivEmblemIcon.visibility = View.GONE
            }
            if (liveCard.emblem2 != null && CommonUtils.hasText(liveCard.emblem2.text)) {
                binding.layoutLiveCard.llEmblem2.visibility = View.VISIBLE
                binding.layoutLiveCard.tvEmblem2.text = liveCard.emblem2.text
                ImageUtils.setTextColor(binding.layoutLiveCard.tvEmblem2, liveCard.emblem2.color, "#FFFFFF")
                try {
                    ImageUtils.tintDrawable(binding.layoutLiveCard.llEmblem2.background, Color.parseColor(liveCard.emblem2.bgColor))
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            } else {
                binding.layoutLiveCard.llEmblem2.visibility = View.GONE
            }
            if (!CommonUtils.isOne(liveCard.canEdit) && liveCard.emblem2 == null) {
                binding.layoutLiveCard.llEmblems.visibility = View.GONE
            } else {
                binding.layoutLiveCard.llEmblems.visibility = View.VISIBLE
            }
            if (!CommonUtils.isOne(liveCard.canEdit) && !CommonUtils.isOne(liveCard.canDelete) && !CommonUtils.isOne(liveCard.canStartnew)) {
                binding.layoutLiveCard.ivLiveCardOptions.visibility = View.GONE
            } else {
                binding.layoutLiveCard.ivLiveCardOptions.visibility = View.VISIBLE
            }
            binding.layoutLiveCard.ivLiveCardOptions.setOnClickListener { showLiveCardOptions(liveCard) }
        } else {
            binding.layoutLiveCard.llLiveCard.visibility = View.GONE
        }
    }

    /**
     * The tap is always logged. The message is shared only when the batch has share text, through
     * ChatTimeFormatter's shareMessage.
     */
    fun shareBatchOnWhatsApp() {
        try {
            val params = HashMap<String, Any>()
            params["ACTION"] = "Batch share WhatsApp"
            if (batch != null) {
                params["batchId"] = batch!!.batchId
                params["batchCode"] = batch!!.batchCode
                params["batchName"] = batch!!.name
                params["batchCategory"] = batch!!.subjects.toString()
                params["batchCourse"] = batch!!.courseName
            }
            EventTracker.track(params, requireContext())
        } catch (e: Exception) {
            Logger.logException(e)
        }
        if (CommonUtils.hasText(batch?.shareMessage)) {
            ChatTimeFormatter.getInstance().shareMessage(batch?.shareMessage, requireContext())
        }
    }

    /**
     * The handler does nothing unless the host allows editing and the batch is not archived. A
     * non-owner then gets a message, and the owner gets a sheet with the manual and from-contacts
     * options.
     */
    fun addFacultyOptions() {
        if (listener?.canEditBatch() == true && listener?.isArchived() == false) {
            if (batch != null && viewModel.isOwner(batch!!.ownerId)) {
                try {
                    val params = HashMap<String, Any>()
                    if (batch != null) {
                        params["batchId"] = batch!!.batchId
                    }
                    val batchCode = batch?.batchCode
                    if (batchCode != null) {
                        params["batchCode"] = batchCode
                    }
                    BatchAnalytics.trackAddFaculty(requireContext(), params)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
                // Each tap inflates a new sheet. Both options dismiss the sheet before handing the
                // choice to addFaculty.
                val addFacultyBottomSheet = BottomSheetDialog(requireContext())
                val view = layoutInflater.inflate(R.layout.layout_bottomsheet_2_option_new, null)
                val tvHeader = view.findViewById<TextView>(R.id.tv_option_header)
                val tvManually = view.findViewById<TextView>(R.id.tv_option_1)
                val tvFromContacts = view.findViewById<TextView>(R.id.tv_option_2)
                val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
                tvHeader.text = getString(R.string.add_new_faculty)
                tvManually.setText(R.string.add_manually)
                tvFromContacts.text = getString(R.string.add_from_contacts)
                tvManually.visibility = View.VISIBLE
                tvFromContacts.visibility = View.VISIBLE
                tvHeader.visibility = View.VISIBLE
                tvManually.setOnClickListener {
                    addFacultyBottomSheet.dismiss()
                    addFaculty(true)
                }
                tvFromContacts.setOnClickListener {
                    addFacultyBottomSheet.dismiss()
                    addFaculty(false)
                }
                tvCancel.setOnClickListener { addFacultyBottomSheet.dismiss() }
                addFacultyBottomSheet.setContentView(view)
                addFacultyBottomSheet.show()
            } else {
                showErrorMessage(getString(R.string.this_activity_can_performed_by_owner))
            }
        }
    }

    /**
     * The owner check is repeated here. Manual entry opens the co-owner details screen for a new
     * co-owner, and the other choice opens the contacts picker.
     */
    fun addFaculty(addManual: Boolean) {
        if (batch != null && viewModel.isOwner(batch!!.ownerId)) {
            AppConstants.logEvent(context, "Add faculty click ")
            if (addManual) {
                openCownerDetails(null, true)
            } else {
                openAddFacultyFromContacts()
            }
        } else {
            showErrorMessage(getString(R.string.this_activity_can_performed_by_owner))
        }
    }

    /**
     * Uses the same request code as openCownerDetails, so a successful result from either screen
     * triggers the reload in onActivityResult.
     */
    fun openAddFacultyFromContacts() {
        val intent = Intent(context, AddStudentFromContactsActivity::class.java)
        intent.putExtra("PARAM_BATCH_CODE", batch?.batchCode)
                .putExtra("PARAM_ADD_FACULTY", true)
                .putExtra("PARAM_BATCH_ID", batch?.batchId)
        startActivityForResult(intent, 435)
    }

    /**
     * A new co-owner sends one type value and no owner. An existing one sends the other type value
     * together with the owner's details.
     */
    fun openCownerDetails(owner: BatchOwner?, isNewCowner: Boolean) {
        val intent = Intent(context, CownerDetailsActivity::class.java)
        intent.putExtra("param_batch_details", batch)
        if (isNewCowner) {
            intent.putExtra("param_cowner_type", 78)
        } else {
            intent.putExtra("param_cowner_type", 79)
            intent.putExtra("param_cowner_details", owner)
        }
        startActivityForResult(intent, 435)
    }

    fun renderFaculties(faculties: ArrayList<BatchOwner>?, studentCount: Int) {
        if (faculties != null && faculties.size > 0) {
            binding.llFaculties.visibility = View.VISIBLE
            // For 4 faculties the title reads "Faculties (4)". The avatars show up to the first
            // three, and the names come from the view model.
            binding.tvFacultyNames.text = viewModel.facultyNames(faculties, faculties.size)
            binding.tvFacultiesTitle.text = "Faculties (" + faculties.size + ")"
            val faculty1: UserBaseModel = faculties[0]
            ImageUtils.loadCircleImage(binding.ivFacultyOne, faculty1.imageUrl, faculty1.name)
            binding.ivFacultyOne.visibility = View.VISIBLE
            // The second avatar also needs a non-null entry at index 1. When it is missing, the
            // third avatar is hidden too, even if a third entry exists.
            if (faculties.size >= 2 && faculties[1] != null) {
                val faculty2: UserBaseModel = faculties[1]
                ImageUtils.loadCircleImage(binding.ivFacultyTwo, faculty2.imageUrl, faculty2.name)
                binding.ivFacultyTwo.visibility = View.VISIBLE
                if (faculties.size >= 3) {
                    val faculty3: UserBaseModel = faculties[2]
                    ImageUtils.loadCircleImage(binding.ivFacultyThree, faculty3.imageUrl, faculty3.name)
                    binding.ivFacultyThree.visibility = View.VISIBLE
                } else {
                    binding.ivFacultyThree.visibility = View.GONE
                }
            } else {
                binding.ivFacultyTwo.visibility = View.GONE
                binding.ivFacultyThree.visibility = View.GONE
            }
        } else {
            binding.llFaculties.visibility = View.GONE
        }
        // The listener is set even when the row is hidden, so the same row opens the host's
        // overview once faculty appear.
        binding.llFaculties.setOnClickListener { listener?.openOverview() }
    }

    fun renderStudents(students: ArrayList<StudentBaseModel>?, count: Int) {
        if (students != null && students.size > 0) {
            binding.llStudents.visibility = View.VISIBLE
            // The name text gets the batch's total count, which can be larger than the list size.
            // The avatars use the list itself, up to three.
            binding.tvStudentNames.text = viewModel.studentNames(students, count)
            val student1: UserBaseModel = students[0]
            ImageUtils.loadCircleImage(binding.ivStudentOne, student1.imageUrl, student1.name)
            binding.ivStudentOne.visibility = View.VISIBLE
            if (students.size >= 2) {
                val student2: UserBaseModel = students[1]
                ImageUtils.loadCircleImage(binding.ivStudentTwo, student2.imageUrl, student2.name)
                binding.ivStudentTwo.visibility = View.VISIBLE
                if (students.size >= 3) {
                    val student3: UserBaseModel = students[2]
                    ImageUtils.loadCircleImage(binding.ivStudentThree, student3.imageUrl, student3.name)
                    binding.ivStudentThree.visibility = View.VISIBLE
                } else {
                    binding.ivStudentThree.visibility = View.GONE
                }
            } else {
                binding.ivStudentTwo.visibility = View.GONE
                binding.ivStudentThree.visibility = View.GONE
            }
        } else {
            binding.llStudents.visibility = View.GONE
        }
    }

    fun renderNotices(announcements: ArrayList<NoticeHistory>?) {
        // Tutors never see announcements. Students see only the first entry of the list, with its
        // description capped at two lines.
        if (viewModel.isTutor()) {
            binding.llAnnouncements.visibility = View.GONE
        } else {
            binding.llAnnouncements.visibility = View.VISIBLE
            if (announcements != null && announcements.size > 0) {
                noticeItem = NoticeHistoryItem(announcements[0])
                binding.layoutNotice.tvNoticeDescription.maxLines = 2
                binding.layoutNotice.tvNoticeDescription.text = noticeItem?.description
                val item = noticeItem
                if (item != null) {
                    // The info line under the notice is built by the view model from the wrapped
                    // item.
                    binding.layoutNotice.tvNoticeInfo.text = viewModel.noticeDescription(item)
                }
                // The attachment icon shows only when the notice has at least one attachment.
                if (noticeItem?.attachments != null && noticeItem?.attachments!!.size > 0) {
                    binding.layoutNotice.ivNoticeAttachment.visibility = View.VISIBLE
                } else {
                    binding.layoutNotice.ivNoticeAttachment.visibility = View.GONE
                }
                binding.llLatestNotice.visibility = View.VISIBLE
                binding.tvNoNotices.visibility = View.GONE
            } else {
                binding.llLatestNotice.visibility = View.GONE
                binding.tvNoNotices.visibility = View.VISIBLE
            }
        }
    }

    fun downloadNotice() {
        // The listener's canEditBatch gates the download. Without storage permission the tap only
        // asks for it, and the user must tap again after granting.
        if (listener?.canEditBatch() == true) {
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                val item = noticeItem
                if (item != null) {
                    listener?.downloadNoticeItem(item)
                }
            } else {
                // Request code 1 is the one onPermissionResult checks.
                requestPermissions(1, *viewModel.getPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails at once, so all later listener calls
        // can assume the right host type.
        if (context !is BatchOverviewListener) {
            throw RuntimeException(context.toString() + " must implement BatchOverviewListener")
        }
        listener = context
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // The binding is created before setupViews and the ViewModel lookup. initViews needs both
        // binding and viewModel, so it must run after this method.
        binding = FragmentBatchOverviewBinding.inflate(inflater, container, false)
        val view: RelativeLayout = binding.root

        setupViews(view)
        viewModel = ViewModelProvider(this, vmFactory)[OverviewViewModel::class.java]
        return view
    }

    override fun onDestroyView() {
        // the live card's switch to its join state is not run on a destroyed view
        liveCardHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The bus subscription lives until the fragment itself is destroyed. Clearing the listener
        // stops handlers from calling a detached host.
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
        listener = null
        super.onDestroy()
    }

    fun refreshBatch() {
        // Setting the refresh state first makes the check below pass, so each call sends a
        // request. The indicator stays on until an observer's hideLoading clears it.
        binding.swipeRefreshLayout.isRefreshing = true
        if (!isNotRefreshing) {
            if (userType == UserType.TUTOR) {
                viewModel.refreshTutorBatch(batch?.batchCode)
            } else {
                viewModel.refreshStudentBatch(batch?.batchCode)
            }
        }
    }

    /**
     * Reads the swipe layout's refresh state, so it is true only while no refresh indicator is
     * showing.
     */
    val isNotRefreshing: Boolean
        get() = !binding.swipeRefreshLayout.isRefreshing

    /**
     * Shows the progress bar and the refresh indicator
     */
    override fun showLoading() {
        showProgress()
        binding.swipeRefreshLayout.isRefreshing = true
    }

    /**
     * Also ends the swipe gesture's refresh state, which lets a later pull send a new request.
     */
    override fun hideLoading() {
        hideProgress()
        binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun loadData() {
        // Tutors refresh even with a null batch code. Students refresh only when a code exists. In
        // both cases the data is then marked loaded.
        if (userType == UserType.TUTOR) {
            viewModel.refreshTutorBatch(batch?.batchCode)
        } else {
            val batchCode = batch?.batchCode
            if (batchCode != null) {
                viewModel.refreshStudentBatch(batchCode)
            }
        }
        setDataLoaded(true)
    }

    /**
     * Logs only the archived or unarchived analytics event. Archive value 1 counts as archived and
     * any other value as unarchived.
     */
    fun showArchiveToast(archive: Int) {
        if (archive == 1) {
            trackBatchEvent("Batch archived", batch, false)
        } else {
            trackBatchEvent("Batch unarchived", batch, false)
        }
    }

    /**
     * When the batch is non-null all six batch fields are added. When screenName is true the
     * screen tag is added. Tracking errors are logged and never reach the caller.
     */
    private fun trackBatchEvent(eventName: String, batchList: BatchList?, screenName: Boolean) {
        try {
            val params = HashMap<String, Any>()
            params["ACTION"] = eventName
            if (batchList != null) {
                params["batchId"] = batchList.batchId
                params["batchCode"] = batchList.batchCode
                params["batchName"] = batchList.name
                params["batchCategory"] = batchList.categoryName
                params["batchSubject"] = batchList.subjectName
                params["batchCourse"] = batchList.courseName
            }
            if (screenName) params["Screen name"] = "Batch_overview"
            EventTracker.track(params, requireContext())
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Unlike trackBatchEvent there is no try block here. Only non-null id, code and name are added
     * before UxCam logs the event.
     */
    fun trackUxCamEvent(eventName: String, batchList: BatchList?) {
        val params = HashMap<String, Any>()
        if (batchList != null) {
            params["batchId"] = batchList.batchId
        }
        val batchCode = batchList?.batchCode
        if (batchCode != null) {
            params["batchCode"] = batchCode
        }
        val batchName = batchList?.name
        if (batchName != null) {
            params["batchName"] = batchName
        }
        uxCamSingleton.logEvent(eventName, params)
    }

    fun openAddStudents() {
        // This handler starts the add-students flow. It needs edit rights, an
        // unarchived batch and student-management permission.
        if (listener?.canEditBatch() == true && listener?.isArchived() == false) {
            try {
                val params = HashMap<String, Any>()
                if (batch != null) {
                    params["batchId"] = batch!!.batchId
                    params["batchCode"] = batch!!.batchCode
                    params["batchName"] = batch!!.name
                }
                params["from"] = "OVERVIEW"
                BatchAnalytics.trackAddStudents(requireContext(), params)
            } catch (e: Exception) {
                Logger.logException(e)
            }
            if (canManageStudents()) {
                listener?.openAddStudents()
            } else {
                showErrorToast(R.string.faculty_access_error)
            }
        }
    }

    /**
     * Marks the screen for reload on return before handing the deeplink to DeeplinkHandler.
     */
    fun openDeeplink(deeplinkModel: DeeplinkModel) {
        reloadOnResume = true
        DeeplinkHandler.handleDeeplink(requireContext(), deeplinkModel, null)
    }

    /**
     * Shows each of the edit, delete and start-new options only when its flag on the card allows
     * it. Each option dismisses the sheet before acting.
     */
    fun showLiveCardOptions(liveCardModel: BatchList.LiveCard) {
        val liveOptionsBottomSheet = BottomSheetDialog(requireContext())
        val view = requireActivity().layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tvOption1 = view.findViewById<TextView>(R.id.tv_option_1)
        val tvOption2 = view.findViewById<TextView>(R.id.tv_option_2)
        val tvOption3 = view.findViewById<TextView>(R.id.tv_option_3)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        tvOption1.setText(R.string.edit_live_class)
        tvOption2.setText(R.string.delete_live_class)
        tvOption3.setText(R.string.start_new_live_class)
        tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0)
        tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0)
        tvOption3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_go_live_bottom_sheet, 0, 0, 0)
        tvOption1.visibility = CommonUtils.toVisibility(
                CommonUtils.isOne(liveCardModel.canEdit))
        tvOption2.visibility = CommonUtils.toVisibility(
                CommonUtils.isOne(liveCardModel.canDelete))
        tvOption3.visibility = CommonUtils.toVisibility(
                CommonUtils.isOne(liveCardModel.canStartnew))
        tvOption1.setOnClickListener {
            liveOptionsBottomSheet.dismiss()
            reloadOnResume = true
            // Editing opens the session screen for this card's session id. reloadOnResume is set
            // first so the card is refreshed on return.
            startActivity(AgoraLiveClassesActivity.createSessionIntent(
                    requireContext(),
                    liveCardModel.liveSessionId.toString(),
                    CommonUtils.isOne(liveCardModel.isAgora)))
        }
        tvOption2.setOnClickListener {
            liveOptionsBottomSheet.dismiss()
            // Deleting asks for confirmation first. The removal result reaches
            // removeResultLiveData, whose observer shows a toast and reloads the batch.
            ConfirmDialog(requireContext(),
                    3,
                    R.drawable.ic_delete_dialog,
                    getString(R.string.remove_confirmation),
                    getString(R.string.cancel_this_live_session_msg),
                    getString(R.string.yes_remove), object : ConfirmDialog.Listener {
                override fun onPositiveButtonClicked(from: Int) {
                    viewModel.removeLiveSession(liveCardModel.liveSessionId, CommonUtils.isOne(liveCardModel.isAgora))
                }

                override fun onNegativeButtonClicked(from: Int) {}
            }, true, getString(R.string.cancel_caps), true).show()
        }
        tvOption3.setOnClickListener {
            liveOptionsBottomSheet.dismiss()
            reloadOnResume = true
            // Starting a new class opens the batch screen for this batch id. reloadOnResume
            // triggers a refresh on return.
            startActivity(AgoraLiveClassesActivity.createBatchIntent(
                    requireContext(),
                    AppConstants.EntityType.BATCH.value.toString(),
                    batch?.batchId.toString(),
                    liveCardModel.isAgora == 1))
        }
        tvCancel.setOnClickListener { liveOptionsBottomSheet.dismiss() }
        liveOptionsBottomSheet.setContentView(view)
        liveOptionsBottomSheet.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the faculty screens launched above use this request code. A successful result
        // reloads with the tutor refresh whatever the user type.
        if (requestCode == 435 && resultCode == Activity.RESULT_OK) {
            viewModel.refreshTutorBatch(batch?.batchCode)
        }
    }

    fun editBatchDetails() {
        // A missing listener counts as archived here, so the method stops with the archive toast.
        if (listener?.isArchived() != false) {
            showErrorToast(R.string.archive_batch)
            return
        }
        var canEdit = false
        // Owners can always edit. Co-owners need the batchEditPermission flag, and missing
        // settings mean no edit rights.
        if (batch != null && viewModel.isOwner(batch!!.ownerId)) {
            canEdit = true
        } else if (coownerSettings != null && CommonUtils.isOne(coownerSettings?.batchEditPermission)) {
            canEdit = true
        }
        if (!canEdit) {
            showErrorToast(R.string.faculty_access_error)
            return
        }
        try {
            //tracking edit batch
            try {
                val params = HashMap<String, Any>()
                if (batch != null) {
                    params["batchId"] = batch!!.batchId
                }
                val batchCode = batch?.batchCode
                if (batchCode != null) {
                    params["batchCode"] = batchCode
                }
                BatchAnalytics.trackEditBatch(requireContext(), params)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        } finally {
            // The host action runs once tracking finishes, whatever the tracking outcome.
            listener?.performBatchAction(12311, false)
        }
    }

    fun handleCtaClick(cta: CTAModel) {
        // A credits prompt on the CTA takes precedence: the user sees it first, and the deeplink
        // opens only from its button.
        if (cta.creditsExhaustedPrompt != null) {
            showCreditsExhaustedPrompt(cta)
        } else {
            val deeplink = cta.deeplink
            if (deeplink != null) {
                openDeeplink(deeplink)
            }
        }
    }

    fun showBuyCourseSheet(liveCardModel: BatchList.LiveCard) {
        val buyVideoCourseBottomSheet = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_video_course_buy, null)
        val tvBuyPlan = view.findViewById<Button>(R.id.btn_purchase)
        val tvCancel = view.findViewById<TextView>(R.id.btn_go_back)
        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        val descriptionTv = view.findViewById<TextView>(R.id.description_tv)
        titleTv.setText(R.string.live_classes)
        descriptionTv.text = liveCardModel.eligibilityText
        // A showRechargeButton value of 1 gives recharge and later buttons, and recharge opens the
        // recharge screen. Any other value shows a single OK button that only closes the sheet.
        if (liveCardModel.showRechargeButton == 1) {
            tvBuyPlan.setText(R.string.recharge_now)
            tvCancel.setText(R.string.do_it_later)
            tvCancel.visibility = View.VISIBLE
            tvBuyPlan.visibility = View.VISIBLE
        } else {
            tvBuyPlan.setText(R.string.ok)
            tvCancel.visibility = View.GONE
            tvBuyPlan.visibility = View.VISIBLE
        }
        tvCancel.setOnClickListener { buyVideoCourseBottomSheet.dismiss() }
        tvBuyPlan.setOnClickListener {
            if (liveCardModel.showRechargeButton == 1) {
                val intent = Intent(requireContext(), SmsRechargeActivity::class.java)
                intent.putExtra("live", true)
                startActivity(intent)
            }
            buyVideoCourseBottomSheet.dismiss()
        }
        buyVideoCourseBottomSheet.setContentView(view)
        buyVideoCourseBottomSheet.show()
    }

    fun showCreditsExhaustedPrompt(cta: CTAModel) {
        val creditsExhaustedPrompt = cta.creditsExhaustedPrompt
        if (creditsExhaustedPrompt != null) {
            // Null prompt texts become empty strings. The false flag and empty label leave only
            // the positive button, which sets reloadOnResume and opens the CTA's deeplink.
            ConfirmDialog(
                    requireContext(),
                    0,
                    R.drawable.ic_live_session_warning,
                    creditsExhaustedPrompt.title ?: "",
                    creditsExhaustedPrompt.message ?: "",
                    creditsExhaustedPrompt.buttonText ?: "",
                    object : ConfirmDialog.Listener {
                        override fun onPositiveButtonClicked(from: Int) {
                            reloadOnResume = true
                            val deeplink = cta.deeplink
                            if (deeplink != null) DeeplinkHandler.handleDeeplink(requireContext(), deeplink, null)
                        }
                        override fun onNegativeButtonClicked(from: Int) {}
                    },
                    false,
                    "",
                    true
            ).show()
        }
    }

    fun renderCreditsMessage(message: CreditsExhaustedMessage?) {
        // Only the main live card has this message view.
        if (message != null) {
            showCreditsExhaustedMessage(message)
        } else {
            hideCreditsMessage()
        }
    }

    fun showCreditsExhaustedMessage(creditsExhaustedMessage: CreditsExhaustedMessage) {
        binding.layoutLiveCard.tvCreditsMessage.visibility = View.VISIBLE
        val text = creditsExhaustedMessage.text ?: ""
        if (creditsExhaustedMessage.rechargeCta != null) {
            val ctaText = creditsExhaustedMessage.rechargeCta?.text
            // The message and CTA text are joined with one space. For "Credits over" (12
            // characters) and "Recharge" (8), the clickable span covers characters 13 to 21, which
            // is just the word Recharge.
            val spannable = if (ctaText != null && CommonUtils.hasText(ctaText)) {
                SpannableString(text + " " + ctaText)
            } else {
                null
            }
            // Tapping the span sets reloadOnResume and opens the recharge deeplink when it exists.
            val rechargeSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    reloadOnResume = true
                    val deeplink = creditsExhaustedMessage.rechargeCta?.deeplink
                    if (deeplink != null) {
                        DeeplinkHandler.handleDeeplink(requireContext(), deeplink, null)
                    }
                }
            }
            if (spannable != null) {
                // the recharge text follows the message and a single space
                spannable.setSpan(rechargeSpan, text.length + 1, text.length + 1 + ctaText!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.layoutLiveCard.tvCreditsMessage.text = spannable
                // LinkMovementMethod is what makes the span receive taps, and the transparent
                // highlight hides the press colour.
                binding.layoutLiveCard.tvCreditsMessage.movementMethod = LinkMovementMethod.getInstance()
                binding.layoutLiveCard.tvCreditsMessage.highlightColor = Color.TRANSPARENT
            } else {
                binding.layoutLiveCard.tvCreditsMessage.text = text
            }
        } else if (CommonUtils.hasText(text)) {
            binding.layoutLiveCard.tvCreditsMessage.text = text
        } else {
            hideCreditsMessage()
        }
    }

    fun hideCreditsMessage() {
        binding.layoutLiveCard.tvCreditsMessage.visibility = View.GONE
    }

    /**
     * Sets only the field. Callers must render the header again themselves if the change has to
     * show.
     */
    fun setBatchDetails(batchDetails: BatchList?) {
        this.batch = batchDetails
    }

    /**
     * Only later permission checks see the new settings. Nothing on screen is rendered again.
     */
    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        this.coownerSettings = settings
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared right after the reload starts, so each return from an external
        // screen triggers at most one refresh.
        if (reloadOnResume) {
            refreshBatch()
            reloadOnResume = false
        }
    }

    fun subscribeToEvents() {
        // The bus subscription is stored so onDestroy can dispose it. It is tied to the fragment's
        // lifetime, not the view's, so it outlives onDestroyView; a rebuilt view replaces it.
        subscription?.dispose()
        subscription = (requireActivity().applicationContext as ClassplusApplication)
                .rxBus
                .toObservable()
                .subscribe { event ->
                    if (event is BatchCodeEvent) {
                        // With a null batch the code is not stored, but the reload still runs,
                        // with a null code.
                        batch?.batchCode = event.batchCode
                        refreshBatch()
                    }
                    if (event is RefreshEvent) {
                        refreshBatch()
                    }
                }
    }

    override fun onPermissionResult(permReqCode: Int, isGranted: Boolean) {
        // Code 1 is the one used by downloadNotice: its denial shows the toast.
        if (permReqCode == 1 && !isGranted) {
            showErrorToast(R.string.storage_permission_for_announcements)
        }
    }

    /**
     * The host activity implements this interface. It owns the archived flag, edit rights,
     * navigation targets and notice downloads that this fragment asks for.
     */
    interface BatchOverviewListener {
        fun isArchived(): Boolean

        fun openOverview()

        fun openAttendance()

        fun setSharingEnabled(enabled: Boolean)

        fun canEditBatch(): Boolean

        fun setTimings(days: ArrayList<Day>?, refresh: Boolean)

        fun openAddStudents()

        fun openStudentList()

        fun setArchived(archived: Boolean)

        fun performBatchAction(requestCode: Int, refresh: Boolean)

        fun openTimings()

        fun showBatchContent()

        fun downloadNoticeItem(noticeItem: NoticeHistoryItem)
    }

}
