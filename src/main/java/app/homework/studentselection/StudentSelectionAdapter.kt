/*
 * Backs a RecyclerView of student rows with checkboxes and tracks which students are selected. The
 * selection is either an explicit set of chosen ids or, when the all-selected flag is on, everyone
 * except a set of excluded ids. onBindViewHolder reads isSelected to set each checkbox. A checkbox
 * change flows through onItemCheckChanged into updateSelection and then updateSelectAllState,
 * which tells the listener whether every loaded student currently counts as selected. selectAll
 * either edits the two id sets for each loaded student or flips the flag and clears the sets, and
 * callers read both sets plus the flags to describe the selection.
 */
package app.homework.studentselection

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.datepicker.ImageUtils
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.homework.AssignmentStudentInfoModel
import co.tarly.uthly.R
import com.github.siyamed.shapeimageview.CircularImageView
import java.util.ArrayList
import java.util.HashSet

class StudentSelectionAdapter(private val students: ArrayList<StudentBaseModel>) : RecyclerView.Adapter<StudentSelectionAdapter.StudentViewHolder>() {

    /**
     * Ids checked explicitly; isSelected consults them only while allSelected is false.
     */
    private val selectedIds: HashSet<Int> = HashSet()
    /**
     * Ids excluded while allSelected is true; e.g. with allSelected on and deselectedIds {7},
     * student 7 shows unchecked and every other id shows checked, whether loaded or not.
     */
    private val deselectedIds: HashSet<Int> = HashSet()
    private var listener: OnAllSelectedChangeListener? = null
    private var allSelected: Boolean = false
    /**
     * Chooses which branch of selectAll runs; it changes only through setSelectAllMode.
     */
    private var selectAllMode: Boolean = false

    interface OnAllSelectedChangeListener {
        fun onAllSelectedChanged(allSelected: Boolean)
    }

    class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(student: StudentBaseModel) {
            nameView.text = student.itemName
            ImageUtils.loadImage(photoView, student.imageUrl)
            // Only assignment rows show an answers count, formatted from attachments; other rows
            // hide the view with GONE so a recycled row never keeps a stale count.
            if (student is AssignmentStudentInfoModel) {
                answersView.visibility = View.VISIBLE
                answersView.text = itemView.context.getString(R.string.answers_counts, student.attachments)
            } else {
                answersView.visibility = View.GONE
            }
        }

        fun getCheckBox(): CheckBox {
            return checkBoxView
        }

        /**
         * Views are looked up once when the holder is constructed, so bind only assigns values.
         */
        private val checkBoxView: CheckBox = itemView.findViewById(R.id.cb_selection)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val photoView: CircularImageView = itemView.findViewById(R.id.iv_photo)
        private val answersView: TextView = itemView.findViewById(R.id.tv_answers)

    }

    fun setListener(listener: OnAllSelectedChangeListener?) {
        this.listener = listener
    }

    fun isSelected(id: Int) : Boolean {
        return if (allSelected) {
            !deselectedIds.contains(id)
        } else {
            selectedIds.contains(id)
        }
    }

    fun selectAll(selectAll: Boolean) {
        // In select-all mode only the ids of the students loaded now move between the sets, and
        // allSelected is left as is, so students loaded later are not affected.
        if (selectAllMode) {
            if (selectAll) {
                for (student in students) {
                    selectedIds.add(student.studentId)
                    deselectedIds.remove(student.studentId)
                }
            } else {
                for (student in students) {
                    selectedIds.remove(student.studentId)
                    deselectedIds.add(student.studentId)
                }
            }
        } else {
            // Otherwise the flag alone carries the choice: turning it on drops the exclusions but
            // keeps selectedIds, and turning it off empties both sets.
            allSelected = selectAll
            if (selectAll) {
                deselectedIds.clear()
            } else {
                selectedIds.clear()
                deselectedIds.clear()
            }
        }
        // Every row is rebound so its checkbox rereads isSelected, then the listener is told the
        // new overall state.
        notifyDataSetChanged()
        updateSelectAllState()
    }

    /**
     * Checking always records the id in selectedIds; unchecking adds it to deselectedIds under
     * allSelected and otherwise removes it from selectedIds, leaving the other set untouched.
     */
    fun updateSelection(selected: Boolean, student: StudentBaseModel) {
        if (selected) {
            selectedIds.add(student.studentId)
            deselectedIds.remove(student.studentId)
        } else {
            if (allSelected) {
                deselectedIds.add(student.studentId)
            } else {
                selectedIds.remove(student.studentId)
            }
        }
    }

    fun onItemCheckChanged(student: StudentBaseModel, buttonView: CompoundButton, checked: Boolean) {
        updateSelection(checked, student)
        updateSelectAllState()
    }

    fun updateSelectAllState() {
        var allItemsSelected = true
        for (student in students) {
            // A student fails the check when it is not explicitly chosen (flag off) or is excluded
            // (flag on); with an empty list the loop never runs and the listener receives true.
            if ((!isAllSelected() && !selectedIds.contains(student.studentId)) ||
                (isAllSelected() && deselectedIds.contains(student.studentId))) {
                allItemsSelected = false
                break
            }
        }
        listener?.onAllSelectedChanged(allItemsSelected)
    }

    /**
     * Returns the live set, so changes made by the caller alter the adapter's selection.
     */
    fun getSelectedIds() : HashSet<Int> {
        return selectedIds
    }

    fun getDeselectedIds() : HashSet<Int> {
        return deselectedIds
    }

    fun isAllSelected(): Boolean {
        return allSelected
    }

    fun isSelectAllMode(): Boolean {
        return selectAllMode
    }

    fun onItemClicked(holder: StudentViewHolder, v: View) {
        // Setting isChecked fires the checkbox listener installed in onBindViewHolder, so a row
        // tap takes the same path as a checkbox tap.
        holder.getCheckBox().isChecked = !holder.getCheckBox().isChecked
    }

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        val student = students[position]
        // The old listener is removed before isChecked is set; otherwise a recycled holder would
        // report a change for the state being restored.
        holder.getCheckBox().setOnCheckedChangeListener(null)
        holder.getCheckBox().isChecked = isSelected(student.studentId)
        holder.getCheckBox().setOnCheckedChangeListener { buttonView, isChecked -> onItemCheckChanged(student, buttonView, isChecked) }

        holder.itemView.setOnClickListener { v -> onItemClicked(holder, v) }
        holder.bind(student)
    }

    override fun getItemCount(): Int {
        return students.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        return StudentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.homework_student_selection_item, parent, false))
    }

    /**
     * Items that are not StudentBaseModel are skipped, and the appended list is the same one
     * passed to the constructor.
     */
    fun addStudents(students: ArrayList<*>) {
        for (student in students) {
            if (student is StudentBaseModel) {
                this.students.add(student)
            }
        }
        notifyDataSetChanged()
    }

    fun setStudents(students: ArrayList<*>) {
        this.students.clear()
        for (student in students) {
            if (student is StudentBaseModel) {
                this.students.add(student)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only the flag changes; no rows are rebound and no listener is called, so the caller must
     * refresh the views itself.
     */
    fun setAllSelected(selected: Boolean) {
        this.allSelected = selected
    }

    fun setSelectAllMode(selectAllMode: Boolean) {
        this.selectAllMode = selectAllMode
    }

}
