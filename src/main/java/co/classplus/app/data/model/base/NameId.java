package co.classplus.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Something picked by its id and shown by its name, such as a batch in a filter.
 * A person or thing the server names by id and name.
 */
public class NameId {

    /**
     * An absent id reads as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * For building one in the app. Parsing fills the fields straight from "id" and "name".
     */
    public NameId(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
