package app.data.network.model

import retrofit2.Response

/**
 * The outcome of a server call delivered through LiveData: the body when it succeeded, else the error.
 */
class ApiResponse<T>(val isSuccessful: Boolean, val body: T?, val error: Throwable?) {
    companion object {
        /**
         * A non-2xx reply gives isSuccessful false with both body and error null.
         */
        fun <T> of(response: Response<T>) = ApiResponse(response.isSuccessful, response.body(), null)
        /**
         * T comes from the call site, since a throwable carries no body type.
         */
        fun <T> of(error: Throwable) = ApiResponse<T>(false, null, error)
    }
}
