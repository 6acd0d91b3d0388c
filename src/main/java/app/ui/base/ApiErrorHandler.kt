/*
 * Interface with one required member, handleError. Every other member has a default that answers
 * as no role and no token, returns empty or null data, or does nothing, so an implementer
 * overrides only what its screen uses.
 */
package app.ui.base

import android.os.Bundle
import app.utils.getPermissionEnums
import app.utils.getPermissionEnumsList
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.network.retrofit.RetrofitException
import q.a.c_2

/**
 * What a view model that reports server errors offers its screen; all but handleError have a plain default.
 */
interface ApiErrorHandler {
    /**
     * The error, bundle and tag may each be null.
     */
    fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?)

    fun isGuest(): Boolean = false
    fun hasAccessToken(): Boolean = false
    fun isParent(): Boolean = false
    fun isTutor(): Boolean = false
    fun isStudent(): Boolean = false
    fun isPremium(): Boolean = false
    fun isFaculty(): Boolean = false
    fun hasLinkedStudents(): Boolean = false
    fun updateFcmToken(orgCode: String?) {}
    fun getHelpVideos(): ArrayList<HelpVideoData> = ArrayList()
    fun getOrganizationDetails(): OrganizationDetails? = null
    fun loadOrganizationDetails(): OrganizationDetails? = null
    fun getCurrentUser(): UserBaseModel = UserBaseModel()
    /**
     * Both permission helpers spread their varargs into the top-level app.utils functions of the
     * same name without the 2.
     */
    fun getPermissionEnums2(vararg permissions: String): Array<c_2> = getPermissionEnums(*permissions)
    fun getPermissionEnumsList2(vararg permissions: String): List<c_2> = getPermissionEnumsList(*permissions)
    fun fetchOrganizationDetails() {}
    fun fetchFeeSettings(caretakerTutorId: Int) {}
    fun logoutUser(showMessage: Boolean) {}
    fun onRetry(bundle: Bundle?, tag: String?) {}
    fun createLead(instalmentId: Int?) {}
}
