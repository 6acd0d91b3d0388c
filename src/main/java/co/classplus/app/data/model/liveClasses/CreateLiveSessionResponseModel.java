package co.classplus.app.data.model.liveClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live session as the server answers it.
 */
public class CreateLiveSessionResponseModel {
    /**
     * Null when the answer carries no "data" object.
     */
    @SerializedName("data")
    @Expose
    private LiveSession data;
    public LiveSession getData() { return data; }
}
