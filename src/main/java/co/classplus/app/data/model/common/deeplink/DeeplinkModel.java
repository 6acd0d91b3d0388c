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
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Where a deeplink leads: the screen and its parameters.
 */
public class DeeplinkModel implements Serializable {
    @SerializedName("screen")
    @Expose
    private String screen;
    @SerializedName("paramOne")
    @Expose
    private String paramOne;
    @SerializedName("paramTwo")
    @Expose
    private String paramTwo;
    public String getScreen() { return screen; }
    public void setScreen(String screen) { this.screen = screen; }
    public String getParamOne() { return paramOne; }
    public void setParamOne(String paramOne) { this.paramOne = paramOne; }
    public String getParamTwo() { return paramTwo; }
    public void setParamTwo(String paramTwo) { this.paramTwo = paramTwo; }
}
