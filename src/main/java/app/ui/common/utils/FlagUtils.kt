package app.ui.common.utils

/**
 * Reads the server's flags, which come as 0/1 numbers or as booleans.
 */
object FlagUtils {
    /**
     * Only a number that becomes exactly 1 is on. CommonUtils.isTrue accepts any non-zero number,
     * so 2 is on there but off here.
     */
    @JvmStatic
    fun isOn(flag: Any?): Boolean = flag == true || (flag is Number && flag.toInt() == 1)

    /** -1 marks a value that was never set. */
    @JvmStatic
    fun isUnset(value: Int?): Boolean = value == null || value == -1
}
