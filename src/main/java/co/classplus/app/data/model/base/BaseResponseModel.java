/*
 * Reads just the message of a server reply; Gson skips any other fields.
 */
package co.classplus.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponseModel {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() { return message; }
}
