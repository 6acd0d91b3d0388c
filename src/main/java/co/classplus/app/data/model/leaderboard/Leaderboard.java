/*
 * A read-only row that Gson fills from one leaderboard entry; LeaderboardResponse carries a list
 * of these.
 */
package co.classplus.app.data.model.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a test's leaderboard: the student's rank, name and marks.
 */
public class Leaderboard {

    @SerializedName("rank")
    @Expose
    private int rank;

    @SerializedName("studentId")
    @Expose
    private int studentId;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * score and maxMarks are doubles, so fractional marks such as 7.5 of 10 keep their fraction; a
     * missing key reads as 0.0.
     */
    @SerializedName("score")
    @Expose
    private double score;

    @SerializedName("maxMarks")
    @Expose
    private double maxMarks;

    public int getRank() { return rank; }

    public int getStudentId() { return studentId; }

    public String getName() { return name; }

    public double getScore() { return score; }

    public double getMaxMarks() { return maxMarks; }
}
