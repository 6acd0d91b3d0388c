package app.utils

import q.a.c_2

/**
 * A runtime permission request and what it is for: BaseFragment.requestPermission asks for the permissions
 * and hands the use case back, granted or not, to onPermissionUseCase.
 */
sealed class PermissionUseCase(val requestCode: Int, val permissions: Array<c_2>) {

    /**
     * False until the request's result is set.
     */
    private var granted = false

    fun isGranted(): Boolean = granted

    fun setGranted(granted: Boolean) {
        this.granted = granted
    }

    /** Documents from storage. */
    class Storage(requestCode: Int, permissions: Array<c_2>) : PermissionUseCase(requestCode, permissions)

    /** Photos: camera and storage. */
    class CameraStorage(requestCode: Int, permissions: Array<c_2>) : PermissionUseCase(requestCode, permissions)

    /** A voice note: microphone and storage. */
    class Microphone(requestCode: Int, permissions: Array<c_2>) : PermissionUseCase(requestCode, permissions)
}
