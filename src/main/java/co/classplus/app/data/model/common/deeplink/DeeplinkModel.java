package co.classplus.app.data.model.common.deeplink;

import com.google.gson.annotations.SerializedName;

/**
 * A link into a screen of the app: the screen's name and its parameters.
 */
public class DeeplinkModel {

    @SerializedName("screen")
    private String screen;
    @SerializedName("paramOne")
    private String paramOne;
    @SerializedName("paramThree")
    private String paramThree;

    public String getScreen() { return screen; }
    public String getParamOne() { return paramOne; }
    public String getParamThree() { return paramThree; }
    public void setParamThree(String paramThree) { this.paramThree = paramThree; }
}
