package q.a;

/**
 * Stand-in for an outside library type that the code names only by its shrunk name (q.a.c_2) and that its
 * use does not identify: the element of the permission lists that app.utils builds. It holds the Android
 * permission name.
 */
public class c_2 {

    private final String permission;

    public c_2(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
