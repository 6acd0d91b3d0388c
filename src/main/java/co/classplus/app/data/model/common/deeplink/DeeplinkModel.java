/*
 * Mutable, Serializable link target: a screen name plus up to three string parameters, read by
 * Gson under the keys screen, paramOne, paramTwo and paramThree. The setters let code build a link
 * by hand. Nothing checks that the parameters fit the screen, and an unused parameter stays null.
 */
package co.classplus.app.data.model.common.deeplink;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A link into a screen of the app: the screen's name and its parameters.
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
    @SerializedName("paramThree")
    @Expose
    private String paramThree;
    public String getScreen() { return screen; }
    public void setScreen(String screen) { this.screen = screen; }
    public String getParamOne() { return paramOne; }
    public void setParamOne(String paramOne) { this.paramOne = paramOne; }
    public String getParamTwo() { return paramTwo; }
    public void setParamTwo(String paramTwo) { this.paramTwo = paramTwo; }
    public String getParamThree() { return paramThree; }
    public void setParamThree(String paramThree) { this.paramThree = paramThree; }
}
