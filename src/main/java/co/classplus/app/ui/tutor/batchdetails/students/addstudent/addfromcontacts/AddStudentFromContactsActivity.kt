/*
 * Adds phone contacts to a batch. It reads the contacts off the main thread, then keeps them in
 * contacts, while checked holds their positions, so the adapter and addChecked both index contacts
 * by those numbers. Add hands the chosen ContactModels to AddContactsViewModel, which reports back
 * in two ways. getResult() drives the progress state and closes the screen with RESULT_OK on
 * success. The baseHelper actions carry messages, loading and a forced sign-in. The read starts
 * only once READ_CONTACTS is granted, either at once or in onRequestPermissionsResult, and
 * onDestroy drops a read still running.
 */
package co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseViewModel.Companion.ViewAction
import app.ui.base.Resource
import app.ui.base.ResourceStatus
import app.ui.contacts.add.AddContactsViewModel
import app.ui.login.otp.LoginActivity
import app.utils.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.contact.ContactModel
import co.tarly.uthly.R
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Adds phone contacts to a batch as students, or as faculty with PARAM_ADD_FACULTY (extras PARAM_BATCH_CODE,
 * PARAM_BATCH_ID); started for result by the batch overview, which refreshes on RESULT_OK.
 */
class AddStudentFromContactsActivity : AppCompatActivity() {

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_ADD_FACULTY = "PARAM_ADD_FACULTY"
        /**
         * This fixed code is set on the view model for every contact this screen sends; it is not
         * read from the device.
         */
        private const val COUNTRY_CODE = "91"
        /**
         * onRequestPermissionsResult ignores any other request code after passing it to the
         * superclass.
         */
        private const val REQUEST_READ_CONTACTS = 1
    }

    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private lateinit var viewModel: AddContactsViewModel
    private var addFaculty = false
    private val contacts = ArrayList<ContactModel>()
    /**
     * checked holds positions in contacts, not ids. Being sorted, it gives the picked list the
     * contacts' name order. It is cleared whenever contacts are replaced, because old positions
     * would point at other people.
     */
    private val checked = sortedSetOf<Int>()
    private val disposables = CompositeDisposable()

    private lateinit var progressBar: View
    private lateinit var btnAdd: View
    private lateinit var tvEmptyMessage: TextView
    private lateinit var rvContacts: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_add_contacts)
        progressBar = findViewById(R.id.progress_bar)
        btnAdd = findViewById(R.id.btn_add)
        tvEmptyMessage = findViewById(R.id.tv_empty_message)
        rvContacts = findViewById(R.id.rv_contacts)
        rvContacts.layoutManager = LinearLayoutManager(this)
        rvContacts.adapter = ContactsAdapter()

        addFaculty = intent.getBooleanExtra(PARAM_ADD_FACULTY, false)
        findViewById<TextView>(R.id.tv_title).text = getString(if (addFaculty) R.string.add_faculty_to else R.string.add_students_to,
            intent.getStringExtra(PARAM_BATCH_CODE) ?: "")

        viewModel = ViewModelProvider(this, vmFactory)[AddContactsViewModel::class.java]
        viewModel.countryCode = COUNTRY_CODE
        // A missing id reaches the view model as the text "-1".
        viewModel.batchId = intent.getIntExtra(PARAM_BATCH_ID, -1).toString()
        viewModel.getResult().observe(this, ::onResult)
        // the app-wide action channel keeps its last action: that one belongs to an earlier screen
        val earlier = viewModel.baseHelper.getActions().value
        // The !== check compares identity, so only an action object other than the one present at
        // start is handled, even if the new one has equal content.
        viewModel.baseHelper.getActions().observe(this) { if (it !== earlier) onAction(it) }

        btnAdd.setOnClickListener { addChecked() }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_READ_CONTACTS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_READ_CONTACTS) return
        // An empty result array is treated like a denial: the list stays empty and the permission
        // note is shown.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) loadContacts()
        else showEmpty(getString(R.string.contacts_permission_needed))
    }

    override fun onDestroy() {
        // clear() disposes a read still in flight, so its result is never delivered to this
        // finished screen.
        disposables.clear()
        super.onDestroy()
    }

    private fun loadContacts() {
        // The query runs on the io scheduler and its result is applied on ui. An error shows its
        // message in place of the list, or the no-contacts text when the error has no message.
        disposables.add(Single.fromCallable { readContacts() }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ showContacts(it) }, { showEmpty(it.message ?: getString(R.string.no_contacts)) }))
    }

    /** Each phone number of the device's contacts, by name. */
    private fun readContacts(): ArrayList<ContactModel> {
        val list = ArrayList<ContactModel>()
        // When the query returns a null cursor, the list stays empty. use() closes the cursor even
        // if a row fails.
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null,
            "${Phone.DISPLAY_NAME} ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a number are skipped, and a row without a name uses its number as
                // the name.
                val number = cursor.getString(1) ?: continue
                list.add(ContactModel(cursor.getString(0) ?: number, number))
            }
        }
        return list
    }

    private fun showContacts(list: List<ContactModel>) {
        contacts.clear()
        contacts.addAll(list)
        checked.clear()
        // The adapter reads contacts and checked directly, so both replacements need a full
        // refresh.
        rvContacts.adapter!!.notifyDataSetChanged()
        // A non-empty list hides any earlier message, such as the permission note.
        if (list.isEmpty()) showEmpty(getString(R.string.no_contacts)) else tvEmptyMessage.visibility = View.GONE
    }

    private fun showEmpty(message: String) {
        tvEmptyMessage.text = message
        tvEmptyMessage.visibility = View.VISIBLE
    }

    private fun addChecked() {
        // Checked positions map to contacts in ascending order. For example, ticking row 4 and
        // then row 1 sends contact 1 first, then contact 4.
        val picked = ArrayList(checked.map { contacts[it] })
        when {
            picked.isEmpty() -> toast(getString(R.string.select_contacts))
            addFaculty -> viewModel.addFacultyToBatch(picked)
            else -> viewModel.addStudentsToBatch(picked)
        }
    }

    private fun onResult(result: Resource<*>) {
        // Any status other than LOADING hides the bar and re-enables Add; only SUCCESS closes the
        // screen.
        showProgress(result.status == ResourceStatus.LOADING)
        if (result.status == ResourceStatus.SUCCESS) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun onAction(action: ViewAction) {
        when (action) {
            is ViewAction.MessageAction -> toast(action.errorCode?.let { getString(it, action.message) } ?: action.message)
            is ViewAction.ErrorAction -> toast(action.message)
            is ViewAction.ToastAction -> toast(action.text)
            is ViewAction.LoadingAction -> showProgress(action.loading)
            is ViewAction.OpenLoginAction -> {
                // NEW_TASK with CLEAR_TASK leaves the sign-in screen as the only one in the task;
                // this screen then finishes too.
                startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
            else -> {}
        }
    }

    private fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        // While a request runs, Add is disabled and taps on it do nothing.
        btnAdd.isEnabled = !show
    }

    private fun toast(text: String?) {
        // Null or blank texts are dropped instead of showing an empty toast.
        if (!text.isNullOrBlank()) Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    private inner class ContactsAdapter : RecyclerView.Adapter<ContactsAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val cbContact: CheckBox = view.findViewById(R.id.cb_contact)
            val tvMobile: TextView = view.findViewById(R.id.tv_contact_mobile)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))

        override fun getItemCount() = contacts.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The previous listener is removed first. Otherwise, setting isChecked on a recycled
            // box would fire that listener and change checked for this row.
            holder.cbContact.setOnCheckedChangeListener(null)
            holder.cbContact.text = contacts[position].name
            holder.cbContact.isChecked = position in checked
            holder.tvMobile.text = contacts[position].mobile
            // adapterPosition is read when the box changes, not when it is bound.
            holder.cbContact.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checked.add(holder.adapterPosition) else checked.remove(holder.adapterPosition)
            }
        }
    }
}
