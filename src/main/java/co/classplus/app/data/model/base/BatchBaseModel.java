package co.classplus.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A batch as the calls that act on it name it: its id and code.
 */
public class BatchBaseModel {

    /**
     * An absent batchId reads as 0 and an absent batchCode as null.
     */
    @SerializedName("batchId")
    @Expose
    private int batchId;
    @SerializedName("batchCode")
    @Expose
    private String batchCode;

    public int getBatchId() { return batchId; }
    public void setBatchId(int batchId) { this.batchId = batchId; }
    public String getBatchCode() { return batchCode; }
    public void setBatchCode(String batchCode) { this.batchCode = batchCode; }
}
