/*
 * Tells whether a test type code is the subjective kind; null gives false.
 */
package app.common

/**
 * Reads content types.
 */
object ContentUtils {
    private const val TEST_TYPE_SUBJECTIVE = 2

    @JvmStatic
    fun isSubjectiveTest(typeOfTest: Int?): Boolean = typeOfTest == TEST_TYPE_SUBJECTIVE
}
