package f.u.a;

/**
 * Stand-in for an outside library call that the code names only by its shrunk name (f.u.a.p_2.f()) and
 * that its use does not identify: a static call made during logout whose result is ignored. It does nothing.
 */
public class p_2 {

    public static void f() {
    }
}
