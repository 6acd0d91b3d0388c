/*
 * Runs the form for creating a homework assignment, or editing an existing one, inside a host
 * activity that must implement OnFragmentInteractionListener. The form covers a topic, notes, a
 * due date and time, the students it is for, three yes/no switches and up to 20 attachments.
 * Attachments are kept in three lists (images, documents, audio), each shown by its own adapter.
 * They come from the file picker, from DoodleActivity after image editing, or from a
 * hold-to-record voice dialog. Set-up must run in this order: onAttach, onCreateView (injection
 * and ViewModel), then onViewCreated, which creates the lists before the edit data is poured into
 * them. On Done, the inputs are checked and a fresh AssignmentDetail is handed to the host.
 */
package app.ui.homework.create

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.analytics.EventTracker
import app.databinding.BottomSheetAttachNewBinding
import app.databinding.BottomSheetDialogBinding
import app.databinding.FragmentHomeworkCreateBinding
import app.ui.base.BaseFragment
import app.ui.common.CommonUtils
import app.ui.common.utils.pickers.DatePickerFragment
import app.ui.common.utils.pickers.TimePickerFragment
import app.ui.datepicker.AppConstants
import app.utils.AttachmentUtils
import app.utils.AudioFileHelper
import app.ui.datepicker.DateUtils
import app.ui.datepicker.Logger
import app.utils.PermissionUseCase
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.tutor.batchdetails.homework.HomeworkAttachmentAdapter
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.tarly.uthly.R
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sorting.SortingTypes
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet

/**
 * The finished assignment leaves this fragment only through the host's onHomeworkSubmit.
 * Attachments are not put on that model; the host reads them through getAllAttachments and
 * getAttachmentLocalPaths.
 */
class HomeworkCreateUpdateFragment : BaseFragment() {

    // ==================== CONSTANTS & FACTORY ====================
    companion object {
        val TAG: String = HomeworkCreateUpdateFragment::class.java.simpleName
        private const val PARAM_HOMEWORK = "PARAM_HOMEWORK"
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        private const val PARAM_EDIT = "PARAM_EDIT"
        private const val PARAM_TOTAL_STUDENTS = "PARAM_TOTAL_STUDENTS"
        private const val PARAM_BATCH_ID = "PARAM_BATCH_ID"

        /**
         * Puts every argument into the bundle. onViewCreated reads the assignment back only when
         * isEdit is true, so a detail passed with isEdit false is ignored and the form starts
         * blank.
         */
        @JvmStatic
        fun newInstance(
            assignmentDetail: AssignmentDetail?,
            batchCode: String?,
            isEdit: Boolean,
            totalStudentsCount: Int,
            batchId: Int
        ): HomeworkCreateUpdateFragment {
            return HomeworkCreateUpdateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_HOMEWORK, assignmentDetail)
                    putString(PARAM_BATCH_CODE, batchCode)
                    putBoolean(PARAM_EDIT, isEdit)
                    putInt(PARAM_BATCH_ID, batchId)
                    putInt(PARAM_TOTAL_STUDENTS, totalStudentsCount)
                }
            }
        }
    }

    // ==================== VIEW MODEL ====================
    private lateinit var viewModel: HomeworkCreateUpdateViewModel

    // ==================== NULLABLE FIELDS ====================
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Non-null only in edit mode. Its fields fill the form, and its id is copied onto the
     * submitted model.
     */
    private var assignmentDetail: AssignmentDetail? = null
    private var batchCode: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Both lists start empty. They are replaced by the assignment's lists in edit mode, or by the
     * student-selection result, and either source may be null. They are sent to the selection
     * screen and copied onto the submitted model.
     */
    private var selectedStudentIds: ArrayList<Int>? = ArrayList()
    private var unselectedStudentIds: ArrayList<Int>? = ArrayList()

    /**
     * submissionCalendar holds the due date being built. pickerCalendar only seeds the date picker
     * (its initial and minimum date) and the time picker's initial time.
     */
    private var submissionCalendar: Calendar? = null
    private var pickerCalendar: Calendar? = null

    /**
     * These stay null until setupRecyclerViews runs. Several methods return early, or skip the
     * 20-file check, while they are null.
     */
    private var imageAttachments: ArrayList<Attachment>? = null
    private var documentAttachments: ArrayList<Attachment>? = null
    private var audioAttachments: ArrayList<Attachment>? = null

    /**
     * One adapter per attachment list. Their item counts stand in for list sizes when the picker's
     * remaining capacity is worked out.
     */
    private var imageAdapter: HomeworkAttachmentAdapter? = null
    private var documentAdapter: HomeworkAttachmentAdapter? = null
    private var audioAdapter: HomeworkAttachmentAdapter? = null
    /**
     * Valid only between onCreateView and onDestroyView. Code that runs outside that window must
     * not dereference it.
     */
    private var binding: FragmentHomeworkCreateBinding? = null
    // ==================== STATE ====================
    private var isEditMode: Boolean = false
    /**
     * Starts true, so a new homework counts as going to all students until the selection screen
     * returns something else.
     */
    private var allStudentsSelected: Boolean = true
    private var batchId: Int = 0
    private var totalStudents: Int = 0
    /**
     * Becomes true only after edit mode loads a non-null attachments list. It decides whether the
     * pickers cap the selection with attachmentCount or with the audio adapter's count.
     */
    private var attachmentsLoaded: Boolean = false
    /**
     * True only between a successful MediaRecorder.start and the next stopAudioRecording. It lets
     * a finger lift after a failed start be ignored.
     */
    private var isRecording = false
    private var recordingAnimation: LottieAnimationView? = null
    private var mediaRecorder: MediaRecorder? = null

    /**
     * Set when recording actually starts. It is used to throw away recordings of one second or
     * less.
     */
    private var recordingStartTime: Long = 0
    private var recordingAttachment: Attachment? = null
    /**
     * Set from the three adapters after edit data loads, raised by each kept voice note and
     * lowered by removals. Once attachments have loaded, the pickers use 20 minus this value as
     * their limit.
     */
    private var attachmentCount: Int = 0

    // ==================== INTERFACE ====================
    interface OnFragmentInteractionListener {
        fun onHomeworkSubmit(assignmentDetail: AssignmentDetail)
    }

    // ==================== LIFECYCLE ====================

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is the only listener this fragment uses, so attaching to any other
        // context fails at once instead of dropping the submit later.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            binding = FragmentHomeworkCreateBinding.inflate(inflater, container, false)
        // The ViewModel must exist before onViewCreated, because argument parsing, the bottom
        // sheet and the adapters all use it.
        setupViewModel()
        return binding!!.root
    }

    /**
     * Order matters here. Arguments are read before the calendars, and setupRecyclerViews creates
     * the attachment lists that populateFromAssignment fills. The bottom sheet needs the
     * ViewModel, and click listeners are attached last, once all state is ready.
     */
    override fun onViewCreated(view: View) {
        // Parse arguments
        arguments?.let {
            isEditMode = it.getBoolean(PARAM_EDIT)
            totalStudents = it.getInt(PARAM_TOTAL_STUDENTS)
            if (isEditMode) {
                // The assignment is read only in edit mode, so a new homework always has a null
                // assignmentDetail.
                assignmentDetail = it.getParcelable(PARAM_HOMEWORK)
            }
            batchCode = it.getString(PARAM_BATCH_CODE)
            batchId = it.getInt(PARAM_BATCH_ID)
            // The ViewModel receives the batch id as text, for example 42 becomes "42".
            viewModel.setBatchId(batchId.toString())
        }

        // Init calendars
        submissionCalendar = Calendar.getInstance()
        // Both calendars start at the current moment. For a new homework this makes today the
        // earliest date the picker allows.
        pickerCalendar = Calendar.getInstance()

        // Set initial submission time text
        binding!!.tvSubmissionDateTime.text = DateUtils.formatDate(
            Calendar.getInstance().time,
            "dd MMM yyyy, hh:mm aa"
        )

        // Notes scrollable
        binding!!.etNotes.movementMethod = ScrollingMovementMethod()
        // Turning off nested scrolling keeps the notes field and the three lists from passing
        // their scroll on to the enclosing scroll container.
        ViewCompat.setNestedScrollingEnabled(binding!!.etNotes, false)

        // Disable nested scrolling for the attachment lists
        ViewCompat.setNestedScrollingEnabled(binding!!.rvImages, false)
        ViewCompat.setNestedScrollingEnabled(binding!!.rvDocuments, false)
        ViewCompat.setNestedScrollingEnabled(binding!!.rvAudio, false)

        setupRecyclerViews()
        updateStudentCountText()
        setupAttachBottomSheet()

        // Runs only after the lists and adapters exist, because it adds to those lists and
        // notifies the adapters.
        if (isEditMode) populateFromAssignment()

        setupClickListeners()
    }

    override fun onDestroy() {
        // The listener is dropped when the fragment is destroyed, and onAttach sets it again.
        listener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding after the view is gone stops the fragment from holding the
        // destroyed view hierarchy.
        binding = null
    }

    // ==================== VIEW MODEL SETUP ====================

    private fun setupViewModel() {
        activityComponent.inject(this)
        // The ViewModel comes from the activity's store, so every fragment of the same activity
        // gets this same instance.
        viewModel = ViewModelProvider(requireActivity(), vmFactory).get(HomeworkCreateUpdateViewModel::class.java)
    }

    private fun setupClickListeners() {
        binding!!.apply {
            llLateSubmission.setOnClickListener { toggleLateSubmission(it) }
            llNotifyAfterDeadline.setOnClickListener { toggleNotifyAfterDeadline(it) }
            llSendSms.setOnClickListener { toggleSendSms(it) }
            llSubmissionDate.setOnClickListener { onSubmissionRowClicked(it) }
            tvSubmissionDateTime.setOnClickListener { onSubmissionButtonClicked(it) }
            llSelectStudents.setOnClickListener { onSelectStudentsRowClicked(it) }
            btnSelectStudents.setOnClickListener { onSelectStudentsButtonClicked(it) }
            btnAttach.setOnClickListener { onAttachClicked(it) }
            btnAttachMore.setOnClickListener { onAttachMoreClicked(it) }
            btnDone.setOnClickListener { onDoneButtonClicked(it) }
        }
    }

    // ==================== POPULATE EDIT ====================
    @SuppressLint("SetTextI18n")
    private fun populateFromAssignment() {
        assignmentDetail?.let {
            binding!!.etTopic.setText(it.topic ?: "")
            binding!!.etNotes.setText(it.notes ?: "")

            // A date of -1 means the assignment has none, and the calendars keep the current time.
            // A past due date also lowers the picker's minimum. For example, a homework due last
            // Monday lets the editor choose last Monday or later instead of only today onward.
            if (it.submissionDate != -1L) {
                submissionCalendar?.timeInMillis = it.submissionDate
                if (it.submissionDate < System.currentTimeMillis()) {
                    pickerCalendar?.timeInMillis = it.submissionDate
                }
            }

            binding!!.tvSubmissionDateTime.text = DateUtils.formatDate(
                submissionCalendar?.time,
                "dd MMM yyyy, hh:mm aa"
            )
            // The hint is shown whenever the formatted date text is non-empty.
            binding!!.tvSubmissionDateHint.visibility = CommonUtils.toVisibility(binding!!.tvSubmissionDateTime.text.isNotEmpty())

            totalStudents = it.totalStudentsInBatch

            // In the all-selected case, the count is the batch total minus the excluded students.
            // For example, 30 in the batch with 4 unselected shows "26" followed by the students
            // label.
            if (CommonUtils.isTrue(it.allSelected)) {
                allStudentsSelected = true
                val unselected = it.unselectedStudents
                if (unselected != null && unselected.isNotEmpty()) {
                    val count = unselected.size
                    binding!!.tvStudentCount.visibility = View.VISIBLE
                    binding!!.tvStudentCount.text = "${totalStudents - count} ${getString(R.string.text_students)}"
                } else {
                    binding!!.tvStudentCount.visibility = View.VISIBLE
                    binding!!.tvStudentCount.setText(R.string.all_students)
                }
            } else {
                // In the explicit-selection case, the count is the selected size minus the
                // unselected size. For example, 10 selected and 2 unselected shows "8". A null
                // list counts as 0.
                allStudentsSelected = false
                var unselectedCount = 0
                val unselected = it.unselectedStudents
                if (unselected != null && unselected.isNotEmpty()) {
                    unselectedCount = unselected.size
                }
                var count = 0
                val selected = it.selectedStudents
                if (selected != null && selected.isNotEmpty()) {
                    count = selected.size
                }
                binding!!.tvStudentCount.visibility = View.VISIBLE
                binding!!.tvStudentCount.text = "${count - unselectedCount} ${getString(R.string.text_students)}"
            }

            // These may become null here if the assignment carries no lists. Later code treats a
            // null size as 0.
            selectedStudentIds = it.selectedStudents
            unselectedStudentIds = it.unselectedStudents

            // Insert attachments
            val attachments = it.attachments
            if (attachments != null) {
                attachments.forEach { attachment ->
                    val mimeType = viewModel.getMimeType(attachment.url)
                    when {
                        AttachmentUtils.isImage(mimeType) -> imageAttachments?.add(attachment)
                        AttachmentUtils.isDocument(mimeType) -> documentAttachments?.add(attachment)
                        else -> audioAttachments?.add(attachment)
                    }
                }

                attachmentsLoaded = true

                imageAdapter?.notifyDataSetChanged()
                documentAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()

                // The loaded total seeds attachmentCount. For example, 3 images, 2 documents and 1
                // audio give 6, so the picker later allows 14 more.
                if (imageAdapter != null && documentAdapter != null && audioAdapter != null) {
                    attachmentCount = imageAdapter!!.itemCount + documentAdapter!!.itemCount + audioAdapter!!.itemCount
                }
            }

            // Set switches
            if (it.notifyAfterDeadline != -1) binding!!.switchNotifyAfterDeadline.isChecked =
                it.notifyAfterDeadline == AppConstants.YesNo.YES.value
            if (it.lateSubmission != -1) binding!!.switchLateSubmission.isChecked =
                it.lateSubmission == AppConstants.YesNo.YES.value
            if (it.sendSms != -1) binding!!.switchSendSms.isChecked =
                it.sendSms == AppConstants.YesNo.YES.value

            // In edit mode the Done button says save changes instead of its default label.
            binding!!.btnDone.setText(R.string.save_changes)
        }
    }

    // ==================== CLICK LISTENERS ====================

    private fun onCameraAttachClicked() {
        hideKeyboard()
        // Picking photos needs both camera and storage permission. Otherwise the request is made,
        // and the result comes back through onPermissionUseCase, which calls pickImages.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            pickImages()
        } else requestPermission(
            PermissionUseCase.CameraStorage(
                1008,
                viewModel.permissionRequests(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        )
    }


    private fun showAttachBottomSheet() {
        clearFocusAndHideKeyboard()
        val images = imageAttachments ?: return
        val documents = documentAttachments ?: return
        val audios = audioAttachments ?: return
        // The limit covers all three lists together. For example, 12 images, 5 documents and 3
        // audio files make 20, so the sheet is not shown and a message appears instead.
        if (images.size + documents.size + audios.size >= 20) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
            return
        }
        if (bottomSheetDialog != null) bottomSheetDialog?.show()
    }

    private fun setupAttachBottomSheet() {
        // This local binding belongs to the sheet layout and shadows the fragment's binding field
        // inside this method.
        val binding = BottomSheetAttachNewBinding.inflate(layoutInflater)
        val contentView = binding.root
        bottomSheetDialog = BottomSheetDialog(baseActivity)

        // The audio option is made visible and clickable only when voice notes are enabled with
        // the YES value. Otherwise it keeps whatever visibility the layout gives it.
        if (viewModel.getVoiceNoteEnabledType() == AppConstants.YesNo.YES.value) {
            binding.llAudio.visibility = View.VISIBLE
            binding.llAudio.setOnClickListener {
                onAudioOptionClicked(it)
            }
        }

        // Each option dismisses the sheet before starting its own flow; see the on...OptionClicked
        // handlers.
        binding.llGallery.setOnClickListener {
            onGalleryOptionClicked(it)
        }

        binding.llCamera.setOnClickListener {
            onCameraOptionClicked(it)
        }

        binding.llDismissOption.setOnClickListener {
            onDismissOptionClicked(it)
        }

        binding.llDismissSheet.setOnClickListener {
            onDismissSheetClicked(it)
        }

        // The sheet is built once per view and reused by showAttachBottomSheet.
        bottomSheetDialog?.setContentView(contentView)
    }

    private fun onGalleryPermissionCheck() {
        hideKeyboard()
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Documents need only storage permission. A grant comes back through
            // onPermissionUseCase, which calls pickFiles.
            pickFiles()
        } else {
            requestPermission(
                PermissionUseCase.Storage(
                    1009,
                    viewModel.permissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            )
        }
    }

    private fun onAudioRecordClicked() {
       AppConstants.trackAction("Voice Note Assignment")
        val images = imageAttachments
        val documents = documentAttachments
        val audios = audioAttachments

        // The 20-file check runs only when all three lists exist. If any list is null, the check
        // is skipped and recording goes ahead.
        if (images != null && documents != null && audios != null &&
            images.size + documents.size + audios.size >= 20
        ) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
            return
        }

        // Recording needs microphone and storage permission together. A grant later opens the same
        // dialog from onPermissionUseCase.
        if (hasPermission(Manifest.permission.RECORD_AUDIO) &&
            hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            showAudioRecordingDialog()
        } else {
            requestPermission(
                PermissionUseCase.Microphone(
                    1010,
                    viewModel.permissionRequests(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            )
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun showAudioRecordingDialog() {
        // A new dialog is made on each call, and recordingAnimation is pointed at this dialog's
        // animation view.
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.layout_dialog_audio_record)
        recordingAnimation = dialog.findViewById(R.id.lavVoice)
        val startStopRecording = dialog.findViewById<Button>(R.id.btnStartStopRecording)

        // Recording runs while the button is held down
        startStopRecording.setOnTouchListener { _, event ->
            when (event.action) {
                // Pressing the button starts recording at once, and the listener returns true to
                // claim the gesture.
                MotionEvent.ACTION_DOWN -> {
                    startAudioRecording()
                    true
                }

                // Lifting the finger closes the dialog and stops recording only if a recording
                // actually began. After a failed start, the dialog stays open so the user can try
                // again.
                MotionEvent.ACTION_UP -> {
                    if (isRecording) {
                        if (dialog.isShowing) dialog.dismiss()
                        stopAudioRecording()
                    }
                    true
                }

                else -> false
            }
        }
        dialog.show()
    }

    fun startAudioRecording() {
        // If no audio file can be created, nothing is recorded and isRecording stays false.
        val file = AudioFileHelper.createAudioFile(requireContext()) ?: return

        // The setters follow MediaRecorder's required order: source, then output format, then file
        // and encoder settings, then prepare. The file is mono AAC in an MPEG-4 container, at 16
        // kbps and 48 kHz, with recording capped at 300000 ms, which is 5 minutes.
        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(file.path)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioChannels(1)
            setMaxDuration(300000)
            setAudioEncodingBitRate(16000)
            setAudioSamplingRate(48000)
        }

        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()

            // State is set only after start succeeds. A failed prepare or start therefore leaves
            // isRecording false and no pending attachment.
            recordingStartTime = System.currentTimeMillis()
            isRecording = true
            recordingAttachment = Attachment().apply {
                localPath = file.path
            }

            recordingAnimation?.playAnimation()

            val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists from API 26. Older devices use the deprecated duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(100)
            }
            showToast(R.string.recording_started)
        } catch (e: Exception) {
            // The recorder is released and cleared on failure, so a later stop finds no recorder.
            mediaRecorder?.release()
            mediaRecorder = null
            showToast(R.string.recording_failed)
            Log.e("AUDIO", "prepare() failed ${e.message}")
        }
    }




    fun stopAudioRecording() {
        // The flag is cleared first, so a second finger lift cannot stop the recorder again.
        isRecording = false
        recordingAnimation?.cancelAnimation()

        val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
            // happens with a very short press.
            mediaRecorder?.stop()
        } catch (e: Exception) {
            // a recording that failed to stop has no usable audio
            recordingAttachment = null
            e.printStackTrace()
        } finally {
            // The recorder is released whether or not stop succeeded.
            mediaRecorder?.release()
            mediaRecorder = null
        }

        // Presses of one second or less are discarded. For example, held 800 ms gives the
        // too-short toast and no attachment, while held 1500 ms is kept.
        if (System.currentTimeMillis() - recordingStartTime <= 1000) {
            showToast(R.string.recording_too_short)
            recordingAttachment = null
        }

        // A kept recording raises attachmentCount and joins the audio list. Its event is logged
        // with -1, which leaves out the attachment size.
        recordingAttachment?.let {
            attachmentCount++
            audioAttachments?.add(it)
            audioAdapter?.notifyDataSetChanged()
            logEvent(
                "Assignment Voice Note",
                batchCode,
                batchId,
                binding!!.etTopic.text?.toString(),
                null,
                null,
                -1
            )
            Toast.makeText(requireContext(), R.string.recording_completed, Toast.LENGTH_SHORT).show()
        }

    }

    private fun toggleLateSubmission(view: View) {
        binding!!.switchLateSubmission.isChecked = !binding!!.switchLateSubmission.isChecked
    }

    private fun toggleNotifyAfterDeadline(view: View) {
        binding!!.switchNotifyAfterDeadline.isChecked = !binding!!.switchNotifyAfterDeadline.isChecked
    }

    private fun toggleSendSms(view: View) {
        binding!!.switchSendSms.isChecked = !binding!!.switchSendSms.isChecked
    }

    private fun onSubmissionRowClicked(view: View) { onSelectDateTimeClicked() }
    private fun onSubmissionButtonClicked(view: View) { onSelectDateTimeClicked() }

    /**
     * Builds a new list in the order images, audio, documents. If a category list is still null,
     * it adds nothing.
     */
    fun getAllAttachments(): ArrayList<Attachment> {
        val all = ArrayList<Attachment>()
        imageAttachments?.let { all.addAll(it) }
        audioAttachments?.let { all.addAll(it) }
        documentAttachments?.let { all.addAll(it) }
        return all
    }
    fun onSelectDateTimeClicked() {
        clearFocusAndHideKeyboard()

        val dialogFragment = DatePickerFragment()

        // The date picker opens at pickerCalendar and refuses any earlier day.
        pickerCalendar?.let { cal ->
            dialogFragment.setInitialDate(
                cal[Calendar.YEAR],
                cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
            )
            dialogFragment.setMinDate(cal.timeInMillis)
        }

        // The chosen date is written straight into submissionCalendar before a time is picked. The
        // date text changes only once a time is set in onSubmissionTimeSet.
        submissionCalendar?.let {
            dialogFragment.setOnDateSetListener { year, month, day ->
                onSubmissionDateSet(it, year, month, day)
            }
        }

        dialogFragment.show(childFragmentManager, DatePickerFragment.TAG)
    }
    private fun onSubmissionDateSet(calendar: Calendar, year: Int, month: Int, dayOfMonth: Int) {
        // Only year, month and day change here. Hour and minute stay as they were until the time
        // picker returns.
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        showTimePicker()
    }

    private fun showTimePicker() {
        val dialogFragment = TimePickerFragment()
        // The time picker starts from pickerCalendar's hour and minute, not from the due time.
        pickerCalendar?.let { cal ->
            dialogFragment.setTime(cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], false)
        }
        dialogFragment.setOnTimeSetListener { hour, minute -> onSubmissionTimeSet(hour, minute) }
        dialogFragment.show(childFragmentManager, TimePickerFragment.TAG)
    }

    private fun onSubmissionTimeSet(hour: Int, minute: Int) {

        // A new homework may not be due at the current time
        val isCurrentTimeSelected = !isEditMode && (submissionCalendar?.let {
            viewModel.isCurrentTime(it, hour, minute)
        } ?: false)

        if (isCurrentTimeSelected) {
            showMessage(getString(R.string.submission_date_cant_be_current))
            showTimePicker()
        } else {
            submissionCalendar?.let { cal ->

                cal[Calendar.HOUR_OF_DAY] = hour
                cal[Calendar.MINUTE] = minute

                // Only an accepted time rewrites the visible date text.
                binding!!.tvSubmissionDateTime.text =
                    DateUtils.formatDate(cal.time, "dd MMM yyyy, hh:mm aa")

                binding!!.tvSubmissionDateHint.visibility =
                    if (binding!!.tvSubmissionDateTime.text.isNotEmpty())
                        View.VISIBLE
                    else
                        View.GONE
            }
        }
    }
    private fun onSelectStudentsRowClicked(view: View) { openStudentSelection() }
    private fun onSelectStudentsButtonClicked(view: View) { openStudentSelection() }

    private fun openStudentSelection() {
        // Request code 12345 is matched in onActivityResult, where the selection comes back.
        startActivityForResult(
            Intent(activity, SelectHomeworkStudentActivity::class.java)
                .putExtra("EXTRA_BATCH_CODE", batchCode)
                .putExtra("EXTRA_IS_ALL_SELECTED", allStudentsSelected)
                .putExtra("EXTRA_SELECTED_ITEMS", selectedStudentIds)
                .putExtra("EXTRA_UNSELECTED_ITEMS", unselectedStudentIds)
                .putExtra("EXTRA_TOTAL_STUDENTS_COUNT", totalStudents),
            12345
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateStudentCountText() {
        binding!!.tvStudentCount.visibility = View.VISIBLE
        // Three cases are possible. All selected with exclusions, for example 40 total and 3
        // unselected, shows "37". All selected with no exclusions shows all students. An explicit
        // selection that equals the total also shows all students. Anything else shows the
        // selected size, with null counted as 0.
        if (allStudentsSelected) {
            val unselectedSize = unselectedStudentIds?.size ?: 0
            if (unselectedSize > 0) {
                binding!!.tvStudentCount.text = "${totalStudents - unselectedSize} ${getString(R.string.text_students)}"
            } else {
                binding!!.tvStudentCount.setText(R.string.all_students)
            }
        } else if (selectedStudentIds?.size == totalStudents) {
            binding!!.tvStudentCount.setText(R.string.all_students)
        } else {
            binding!!.tvStudentCount.text = "${selectedStudentIds?.size ?: 0} ${getString(R.string.text_students)}"
        }
    }

    private fun onDoneButtonClicked(view: View) { onDoneClicked() }

    // ==================== VALIDATION & SUBMIT ====================

    fun onDoneClicked() {
        // For a new homework the due time must be after the moment Done is pressed. For example, a
        // homework due 10:05 is rejected if Done is pressed at 10:06. Edit mode skips this check,
        // so past due dates can be saved.
        val currentTime = Calendar.getInstance()
        if (validateInputs()) {
            if (!isEditMode) {
                val millis = submissionCalendar?.timeInMillis ?: 0L
                if (currentTime.timeInMillis > millis) {
                    showMessage(getString(R.string.submission_date_cant_be_current))
                    return
                }
            }
            submitHomework()
        }
    }

    private fun validateInputs(): Boolean {
        // Checks run in a fixed order and only the first failure is shown. Every failure branch
        // ends at the final return false.
        if (binding!!.tvStudentCount.visibility == View.GONE) {
            showMessage(getString(R.string.please_select_students))
            return false
        } else if (binding!!.etTopic.text.isNotEmpty() && binding!!.etTopic.text!!.toString().length < 2) {
            showMessage(getString(R.string.topic_name_more_than_2_chars))
        } else if (binding!!.etTopic.text.isEmpty()) {
            showMessage(getString(R.string.Topic_name_required))
        } else if (binding!!.tvSubmissionDateTime.text.isEmpty()) {
            showMessage(getString(R.string.please_select_submission_date))
        } else {
            return true
        }
        return false
    }

    private fun submitHomework() {
        // Builds a fresh model instead of changing assignmentDetail, and copies only its id. Empty
        // notes are sent as null, each switch becomes YES or NO, and allSelected becomes 1 or 0.
        val model = AssignmentDetail().apply {
            assignmentDetail?.let { this.id = it.id }
            this.topic = binding!!.etTopic.text.toString()
            submissionCalendar?.let { this.submissionDate = it.timeInMillis }
            this.notes = if (binding!!.etNotes.text.isEmpty()) null else binding!!.etNotes.text.toString()
            this.sendSms = if (binding!!.switchSendSms.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
            this.notifyAfterDeadline = if (binding!!.switchNotifyAfterDeadline.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
            this.lateSubmission = if (binding!!.switchLateSubmission.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
            this.selectedStudents = selectedStudentIds
            this.unselectedStudents = unselectedStudentIds
            this.allSelected = if (allStudentsSelected) 1 else 0
        }

        // logEvent
        if (viewModel.isEventTrackingEnabled() == true) {
            logEvent(
                "Assignment click",
                batchCode,
                batchId,
                model.topic,
                binding!!.tvSubmissionDateTime.text.toString(),
                null,
                -1
            )
        }

        // If the fragment has no listener at this moment, the submit is dropped.
        listener?.onHomeworkSubmit(model)
    }

    private fun clearFocusAndHideKeyboard() {
        binding!!.etTopic.clearFocus()
        binding!!.etNotes.clearFocus()
        hideKeyboard()
    }

    // ==================== RECYCLER VIEWS ====================

    private fun setupRecyclerViews() {
        // Each list is created new here and handed to its adapter, together with a remove
        // callback. This must run before populateFromAssignment, which fills these lists.
        binding!!.rvImages.setHasFixedSize(true)
        binding!!.rvImages.layoutManager = LinearLayoutManager(baseActivity)
        imageAttachments = ArrayList()
        imageAdapter = HomeworkAttachmentAdapter(baseActivity, imageAttachments, viewModel, false, true)
        binding!!.rvImages.adapter = imageAdapter
        imageAdapter?.setOnRemoveListener { onImageRemoved(it) }

        binding!!.rvDocuments.setHasFixedSize(true)
        binding!!.rvDocuments.layoutManager = LinearLayoutManager(baseActivity)
        documentAttachments = ArrayList()
        documentAdapter = HomeworkAttachmentAdapter(baseActivity, documentAttachments, viewModel, false, true)
        binding!!.rvDocuments.adapter = documentAdapter
        documentAdapter?.setOnRemoveListener { onDocumentRemoved(it) }

        binding!!.rvAudio.setHasFixedSize(true)
        binding!!.rvAudio.layoutManager = LinearLayoutManager(baseActivity)
        audioAttachments = ArrayList()
        audioAdapter = HomeworkAttachmentAdapter(baseActivity, audioAttachments, viewModel, false, true)
        binding!!.rvAudio.adapter = audioAdapter
        audioAdapter?.setOnRemoveListener { onAudioRemoved(it) }
    }

    private fun onImageRemoved(attachment: Attachment) {
        // For images and documents, attachmentCount goes down only when the id is not -1.
        if (attachment.id != -1) attachmentCount--
        imageAttachments?.remove(attachment)
        imageAdapter?.notifyDataSetChanged()
    }

    private fun onDocumentRemoved(attachment: Attachment) {
        if (attachment.id != -1) attachmentCount--
        documentAttachments?.remove(attachment)
        documentAdapter?.notifyDataSetChanged()
    }

    private fun onAudioRemoved(attachment: Attachment) {
        // Audio removals always lower attachmentCount, whatever the id.
        attachmentCount--
        audioAttachments?.remove(attachment)
        audioAdapter?.notifyDataSetChanged()
    }

    // ==================== ATTACHMENTS ====================

    // Replaces the list entry that has the same local path with the given attachment
    fun updateAttachment(attachment: Attachment) {
        // The category comes from the MIME type of the local path. The entry with the same local
        // path is replaced through its adapter, and nothing happens when no entry matches (index
        // -1) or the type is none of the three.
        val mimeType = viewModel.getMimeType(attachment.localPath)
        when {
            AttachmentUtils.isImage(mimeType) -> {
                val index = imageAttachments?.indexOfFirst { it.localPath == attachment.localPath } ?: -1
                if (index >= 0) imageAdapter?.updateItem(index, attachment)
            }

            AttachmentUtils.isDocument(mimeType) -> {
                val index = documentAttachments?.indexOfFirst { it.localPath == attachment.localPath } ?: -1
                if (index >= 0) documentAdapter?.updateItem(index, attachment)
            }

            AttachmentUtils.isAudio(mimeType) -> {
                val index = audioAttachments?.indexOfFirst { it.localPath == attachment.localPath } ?: -1
                if (index >= 0) audioAdapter?.updateItem(index, attachment)
            }
        }
    }

    /**
     * Paths are collected in the order images, audio, documents, the same order getAllAttachments
     * uses.
     */
    fun getAttachmentLocalPaths(): ArrayList<String> {
        val localPaths = ArrayList<String>()
        localPaths.addAll(getNonBlankLocalPaths(imageAttachments))
        localPaths.addAll(getNonBlankLocalPaths(audioAttachments))
        localPaths.addAll(getNonBlankLocalPaths(documentAttachments))
        return localPaths
    }

    private fun getNonBlankLocalPaths(attachments: ArrayList<Attachment>?): ArrayList<String> {
        val localPaths = ArrayList<String>()
        attachments?.forEach { a ->
            // Attachments with a blank url are not uploaded yet
            if (a.url.trim { it <= ' ' }.isEmpty()) {
                localPaths.add(a.localPath)
            }
        }
        return localPaths
    }



    /**
     * The 20-file check runs first. After edit data has loaded, the cap is 20 minus
     * attachmentCount: for example, 7 gives 13. Otherwise the cap is 20 minus the audio count,
     * since images and documents are passed in as already selected. For example, 2 audio files
     * give 18.
     */
    private fun pickImages() {
        val images = imageAttachments ?: return
        val documents = documentAttachments ?: return
        val audios = audioAttachments ?: return
        if (images.size + documents.size + audios.size >= 20) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
        } else if (attachmentsLoaded) {
            val existingUris = ArrayList<Uri>()
            existingUris.addAll(AttachmentUtils.toUris(images))
            existingUris.addAll(AttachmentUtils.toUris(documents))
            FilePickerBuilder.getInstance()
                .setMaxCount(20 - attachmentCount)
                .setSelectedFiles(existingUris)
                .setActivityTheme(R.style.FilePickerTheme)
                .d(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickPhoto(requireActivity())
        } else {
            val existingUris = ArrayList<Uri>()
            existingUris.addAll(AttachmentUtils.toUris(images))
            existingUris.addAll(AttachmentUtils.toUris(documents))
            FilePickerBuilder.getInstance()
                .setMaxCount(20 - (audioAdapter?.itemCount ?: 0))
                .setSelectedFiles(existingUris)
                .d(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(requireActivity())
        }
    }

    /**
     * Same limits and preselection as pickImages, but opens the document picker. Results return
     * under REQUEST_CODE_DOC.
     */
    private fun pickFiles() {
        val images = imageAttachments ?: return
        val documents = documentAttachments ?: return
        val audios = audioAttachments ?: return
        if (images.size + documents.size + audios.size >= 20) {
            showMessage(getString(R.string.cant_add_more_than_20_file))
        } else if (attachmentsLoaded) {
            val existingUris = ArrayList<Uri>()
            existingUris.addAll(AttachmentUtils.toUris(images))
            existingUris.addAll(AttachmentUtils.toUris(documents))
            FilePickerBuilder.getInstance()
                .setMaxCount(20 - attachmentCount)
                .setSelectedFiles(existingUris)
                .setActivityTheme(R.style.FilePickerTheme)
                .d(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickFile(requireActivity())
        } else {
            val existingUris = ArrayList<Uri>()
            existingUris.addAll(AttachmentUtils.toUris(images))
            existingUris.addAll(AttachmentUtils.toUris(documents))
            FilePickerBuilder.getInstance()
                .setMaxCount(20 - (audioAdapter?.itemCount ?: 0))
                .setSelectedFiles(existingUris)
                .d(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickFile(requireActivity())
        }
    }

    /**
     * The topic is read once up front, so every logged event below carries the current topic text.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val assignmentTopic = binding!!.etTopic.text?.toString()

        when (requestCode) {
            12345 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing flag counts as not all selected. A missing list leaves the field
                    // null.
                    allStudentsSelected = data.getBooleanExtra("EXTRA_IS_ALL_SELECTED", false)
                    selectedStudentIds = data.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS")
                    unselectedStudentIds = data.getIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS")
                    updateStudentCountText()
                }
            }

            FilePickerConst.REQUEST_CODE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The string-list read only gates the branch on a non-empty result. The Uris
                    // come from the parcelable list, and only those whose real path has an image
                    // MIME type are kept.
                    val photoUris = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (photoUris != null && photoUris.size > 0) {
                        val selectedUris = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                        val imageUris = HashSet<Uri>()
                        if (selectedUris != null) {
                            for (uri in selectedUris) {
                                val realPath = AttachmentUtils.getRealPath(requireContext(), uri.toString())
                                if (AttachmentUtils.isImage(viewModel.getMimeType(realPath))) imageUris.add(uri)
                            }
                        }
                        logEvent("Assignment attachment file selection Click", batchCode, batchId, assignmentTopic, null, "Image", imageUris.size)
                        // Images already in the list with a matching local Uri are dropped from
                        // the new set, so only newly picked photos go to DoodleActivity. Images
                        // the user deselected stay in the list.
                        imageAttachments?.forEach { a ->
                            if (CommonUtils.isLocalPath(a.localPath) && imageUris.contains(a.pathUri)) {
                                imageUris.remove(a.pathUri)
                            }
                        }
                        val selectedImagePaths = ArrayList<SelectedFile>()
                        for (uri in imageUris) {
                            val realPath = AttachmentUtils.getRealPath(requireContext(), uri.toString())
                            val absolutePath = File(realPath).absolutePath
                            selectedImagePaths.add(SelectedFile(absolutePath, uri))
                        }
                        openDoodleActivity(selectedImagePaths)
                    }
                }
            }

            12342 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The edited file list is required. If the extra is missing, the non-null
                    // assertion throws.
                    val images = data.getParcelableArrayListExtra<SelectedFile>("edited_image_paths")!!

                    // When the editor asks for more images, the picker opens again with the
                    // returned files preselected, if camera and storage permission are both
                    // granted.
                    if (data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)) {


                        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            val uris = ArrayList<Uri>()

                            images.forEach { file ->
                                file.b()?.let { uris.add(it) }
                            }

                            // The remaining room is 20 minus the item count of all three adapters,
                            // floored at 0. For example, 4 audio, 9 images and 5 documents leave
                            // 2.
                            val remaining = 20 -
                                    ((audioAdapter?.itemCount ?: 0) +
                                            (imageAdapter?.itemCount ?: 0) +
                                            (documentAdapter?.itemCount ?: 0))

                            FilePickerBuilder.getInstance()
                                .setMaxCount(if (remaining >= 0) remaining else 0)
                                .setActivityTheme(R.style.FilePickerTheme)
                                .d(true)
                                .setSelectedFiles(uris)
                                .sortDocumentsBy(SortingTypes.NONE)
                                .pickPhoto(requireActivity())

                        } else {
                            requestPermission(
                                PermissionUseCase.CameraStorage(
                                    1008,
                                    viewModel.permissionRequests(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            )
                        }

                    } else {
                        // Edited images are added to the image list
                        images.forEach { file ->
                            imageAttachments?.add(
                                AttachmentUtils.createAttachment(file.a().toString(), requireContext())
                            )
                        }
                        // Each returned file becomes a new image attachment, and the adapter is
                        // refreshed once all of them are added.
                        imageAdapter?.notifyDataSetChanged()
                    }
                }
            }

            FilePickerConst.REQUEST_CODE_DOC -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The string-list read gates the branch. The Uris come from the parcelable
                    // list and are kept only when their real path has a document MIME type.
                    val docPaths = data.getStringArrayListExtra("SELECTED_DOCS")
                    if (docPaths != null && docPaths.size > 0) {
                        val selectedDocs = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                        val docUris = HashSet<Uri>()
                        if (selectedDocs != null) {
                            for (uri in selectedDocs) {
                                val realPath = AttachmentUtils.getRealPath(requireContext(), uri.toString())
                                if (AttachmentUtils.isDocument(viewModel.getMimeType(realPath!!))) docUris.add(uri)
                            }
                        }
                        logEvent("Assignment attachment file selection Click", batchCode, batchId, assignmentTopic, null, "Document", docUris.size)
                        // Local documents missing from the new selection are dropped
                        val docsToRemove = ArrayList<Attachment>()
                        documentAttachments?.forEach { a ->
                            val localPath = a.localPath
                            if (CommonUtils.isLocalPath(localPath)) {
                                if (docUris.contains(a.pathUri)) {
                                    docUris.remove(a.pathUri)
                                } else {
                                    docsToRemove.add(a)
                                }
                            }
                        }
                        // Removal happens after the loop, because changing documentAttachments
                        // while forEach walks it would throw a ConcurrentModificationException.
                        documentAttachments?.removeAll(docsToRemove)
                        // Only Uris that matched no existing local document remain, so each one
                        // becomes a new attachment.
                        for (uri in docUris) {
                            documentAttachments?.add(AttachmentUtils.createAttachment(uri.toString(), requireContext()))
                        }
                        documentAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Request code 12342 routes the editor's result back to the edited-images branch of
     * onActivityResult.
     */
    private fun openDoodleActivity(imageList: ArrayList<SelectedFile>) {
        val intent = Intent(requireContext(), DoodleActivity::class.java)
        intent.putParcelableArrayListExtra("image_paths", imageList)
        startActivityForResult(intent, 12342)
    }

    // ==================== LOG EVENT ====================

    private fun logEvent(
        action: String,
        batchCode: String?,
        batchId: Int,
        assignmentName: String?,
        assignmentDueDate: String?,
        assignmentAttachmentType: String?,
        attachmentSize: Int
    ) {
        // ACTION and batchId are always sent. Every other key is added only when it has a value,
        // and an attachment size of -1 leaves attachmentSize out. Any exception is logged and not
        // rethrown, including requireContext failing after detach.
        try {
            val eventMap = HashMap<String, Any>().apply {
                put("ACTION", action)
                put("batchId", batchId)
                batchCode?.let { put("batchCode", it) }
                assignmentName?.let { put("assignmentName", it) }
                assignmentDueDate?.let { put("assignmentDueDate", it) }
                assignmentAttachmentType?.let { put("assignmentAttachmentType", it) }
                if (attachmentSize != -1) put("attachmentSize", attachmentSize)
            }
            EventTracker.track(eventMap, requireContext())
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    // ==================== PERMISSION CALLBACK ====================

    override fun onPermissionUseCase(permissionUseCase: PermissionUseCase) {
        // Each granted use case resumes the flow that asked for it: storage opens the document
        // picker, camera-storage opens the photo picker, and microphone opens the recording
        // dialog. A denial shows a message. The base class is called after the dispatch.
        when (permissionUseCase) {
            is PermissionUseCase.Storage -> {
                if (permissionUseCase.isGranted()) {
                    pickFiles()
                } else {
                    showMessage(getString(R.string.storage_permission_required))
                }
            }

            is PermissionUseCase.CameraStorage -> {
                if (permissionUseCase.isGranted()) {
                    pickImages()
                } else {
                    showMessage(getString(R.string.camera_storage_permission_required))
                }
            }

            is PermissionUseCase.Microphone -> {
                if (permissionUseCase.isGranted()) {
                    showAudioRecordingDialog()
                } else {
                    showMessage(getString(R.string.microphone_storage_permission_required))
                }
            }
        }

        super.onPermissionUseCase(permissionUseCase)
    }
    /**
     * Both dismiss targets close the shared attach sheet and do nothing else.
     */
    private fun onDismissOptionClicked(view: View) {
        bottomSheetDialog?.dismiss()
    }

    private fun onDismissSheetClicked(view: View) {
        bottomSheetDialog?.dismiss()
    }
    private fun onCameraOptionClicked(view: View) {
        // The sheet closes before the permission check, so any permission prompt appears over the
        // form instead of over the sheet.
        bottomSheetDialog?.dismiss()
        onCameraAttachClicked()
    }
    private fun onGalleryOptionClicked(view: View) {
        bottomSheetDialog?.dismiss()
        onGalleryPermissionCheck()
    }
    private fun onAudioOptionClicked(view: View) {
        bottomSheetDialog?.dismiss()
        onAudioRecordClicked()
    }
    private fun onAttachClicked(view: View) {
        showAttachBottomSheet()
    }
    private fun onAttachMoreClicked(view: View) {
        showAttachmentOptionsSheet()
    }
    private fun showAttachmentOptionsSheet() {
        // A new sheet is built on every click. This local dialog is separate from the
        // bottomSheetDialog field, and only its cancel button is wired.
        val bottomSheetDialog = BottomSheetDialog(baseActivity)
        val sheetBinding = BottomSheetDialogBinding.inflate(layoutInflater)
        val contentView = sheetBinding.root

        sheetBinding.btnCancel.setOnClickListener {
            onSheetCancelClicked(bottomSheetDialog, it)
        }

        bottomSheetDialog.setContentView(contentView)
        bottomSheetDialog.show()
    }
    private fun onSheetCancelClicked(dialog: BottomSheetDialog, view: View) {
        dialog.dismiss()
    }
}
