/*
 * Holds a homework being created or edited and carries it two ways. Gson reads and writes it by
 * the JSON keys, and it is parcelled field by field between screens. The parcel constructor and
 * writeToParcel must list the fields in the same order with matching read and write calls. Null
 * lists and a null allSelected survive the parcel.
 */
package co.classplus.app.data.model.homework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.notices.history.Attachment;

/**
 * A homework as the tutor's form makes it: topic, notes, due date (epoch millis), the students it is for
 * (all but unselectedStudents when allSelected is 1, else selectedStudents), its files and the three
 * switches (AppConstants.YesNo values, -1 when not set).
 */
public class AssignmentDetail implements Parcelable {

    @SerializedName("id") @Expose private int id;
    @SerializedName("topic") @Expose private String topic;
    @SerializedName("notes") @Expose private String notes;
    /**
     * Starts at -1 until a date is set, so -1 means no date has been chosen yet.
     */
    @SerializedName("submissionDate") @Expose private long submissionDate = -1L;
    @SerializedName("totalStudentsInBatch") @Expose private int totalStudentsInBatch;
    /**
     * Boxed so that it can be null before the choice is made; writeValue and readValue carry the
     * null through the parcel.
     */
    @SerializedName("allSelected") @Expose private Integer allSelected;
    /**
     * Holds student ids. For example, with allSelected 1, unselectedStudents [7, 9] and
     * totalStudentsInBatch 30, the homework reaches 28 students if both ids are in the batch.
     */
    @SerializedName("selectedStudents") @Expose private ArrayList<Integer> selectedStudents;
    @SerializedName("unselectedStudents") @Expose private ArrayList<Integer> unselectedStudents;
    @SerializedName("attachments") @Expose private ArrayList<Attachment> attachments;
    @SerializedName("notifyAfterDeadline") @Expose private int notifyAfterDeadline = -1;
    @SerializedName("lateSubmission") @Expose private int lateSubmission = -1;
    @SerializedName("sendSms") @Expose private int sendSms = -1;

    /**
     * Gson calls this constructor, so JSON lacking submissionDate or the switch keys leaves them
     * at -1 instead of 0.
     */
    public AssignmentDetail() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public long getSubmissionDate() { return submissionDate; }
    public void setSubmissionDate(long submissionDate) { this.submissionDate = submissionDate; }
    public int getTotalStudentsInBatch() { return totalStudentsInBatch; }
    public void setTotalStudentsInBatch(int totalStudentsInBatch) { this.totalStudentsInBatch = totalStudentsInBatch; }
    public Integer getAllSelected() { return allSelected; }
    public void setAllSelected(Integer allSelected) { this.allSelected = allSelected; }
    public ArrayList<Integer> getSelectedStudents() { return selectedStudents; }
    public void setSelectedStudents(ArrayList<Integer> selectedStudents) { this.selectedStudents = selectedStudents; }
    public ArrayList<Integer> getUnselectedStudents() { return unselectedStudents; }
    public void setUnselectedStudents(ArrayList<Integer> unselectedStudents) { this.unselectedStudents = unselectedStudents; }
    public ArrayList<Attachment> getAttachments() { return attachments; }
    public void setAttachments(ArrayList<Attachment> attachments) { this.attachments = attachments; }
    public int getNotifyAfterDeadline() { return notifyAfterDeadline; }
    public void setNotifyAfterDeadline(int notifyAfterDeadline) { this.notifyAfterDeadline = notifyAfterDeadline; }
    public int getLateSubmission() { return lateSubmission; }
    public void setLateSubmission(int lateSubmission) { this.lateSubmission = lateSubmission; }
    public int getSendSms() { return sendSms; }
    public void setSendSms(int sendSms) { this.sendSms = sendSms; }

    /**
     * The unchecked casts come from readValue returning Object; the element type of the id lists
     * is not checked on reading.
     */
    @SuppressWarnings("unchecked")
    protected AssignmentDetail(Parcel in) {
        id = in.readInt();
        topic = in.readString();
        notes = in.readString();
        submissionDate = in.readLong();
        totalStudentsInBatch = in.readInt();
        // writeValue tags each value with its type, so readValue returns null, an Integer or an
        // ArrayList as written; the class loaders only need to resolve boxed ints and lists.
        allSelected = (Integer) in.readValue(Integer.class.getClassLoader());
        selectedStudents = (ArrayList<Integer>) in.readValue(ArrayList.class.getClassLoader());
        unselectedStudents = (ArrayList<Integer>) in.readValue(ArrayList.class.getClassLoader());
        // Pairs with writeTypedList: Attachment.CREATOR rebuilds each entry, and a null list
        // written comes back null.
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        notifyAfterDeadline = in.readInt();
        lateSubmission = in.readInt();
        sendSms = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, id, topic, notes, submissionDate, totalStudentsInBatch, allSelected, the
        // two id lists, attachments and then the three switches, is the order the parcel
        // constructor reads.
        dest.writeInt(id);
        dest.writeString(topic);
        dest.writeString(notes);
        dest.writeLong(submissionDate);
        dest.writeInt(totalStudentsInBatch);
        dest.writeValue(allSelected);
        dest.writeValue(selectedStudents);
        dest.writeValue(unselectedStudents);
        dest.writeTypedList(attachments);
        // The switches go as plain ints, so an unset -1 comes back as -1.
        dest.writeInt(notifyAfterDeadline);
        dest.writeInt(lateSubmission);
        dest.writeInt(sendSms);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<AssignmentDetail> CREATOR = new Creator<AssignmentDetail>() {
        @Override
        public AssignmentDetail createFromParcel(Parcel in) { return new AssignmentDetail(in); }

        @Override
        public AssignmentDetail[] newArray(int size) { return new AssignmentDetail[size]; }
    };
}
