/*
 * Holds the message string from the answer to creating a lead; it is null when absent.
 */
package co.classplus.app.data.model.payments.ezcredit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateLeadResponse {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() { return message; }
}
