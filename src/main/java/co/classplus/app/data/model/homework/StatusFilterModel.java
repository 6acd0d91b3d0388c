/*
 * Holds one status string that Gson reads and writes as value; the constructor sets it and
 * setValue can replace it later.
 */
package co.classplus.app.data.model.homework;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusFilterModel {

    @SerializedName("value")
    @Expose
    private String value;

    public StatusFilterModel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
