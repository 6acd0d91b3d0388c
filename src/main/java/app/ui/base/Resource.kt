/*
 * Status, optional data and optional throwable bundled for observers: loading may carry earlier
 * data, success carries data, and error and failure carry only a throwable, which failure requires
 * to be non-null.
 */
package app.ui.base

enum class ResourceStatus { LOADING, SUCCESS, ERROR, FAILURE }

/**
 * A value that is loading, has arrived, or has failed.
 */
class Resource<T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {
    companion object {
        @JvmStatic
        fun <T> loading(data: T? = null) = Resource(ResourceStatus.LOADING, data, null)

        @JvmStatic
        fun <T> success(data: T?) = Resource(ResourceStatus.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(error: Throwable?) = Resource<T>(ResourceStatus.ERROR, null, error)

        @JvmStatic
        fun <T> failure(error: Throwable) = Resource<T>(ResourceStatus.FAILURE, null, error)
    }
}
