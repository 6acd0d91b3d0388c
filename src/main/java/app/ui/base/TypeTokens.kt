/*
 * TypeToken subclasses that keep generic types at runtime for Gson, so student lists and
 * organization details can be parsed.
 */
package app.ui.base

import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import com.google.gson.reflect.TypeToken

class ChildrenListTypeToken : TypeToken<ArrayList<StudentBaseModel>>()

class StudentListTypeToken : TypeToken<ArrayList<StudentBaseModel>>()

class OrgDetailsTypeToken : TypeToken<OrganizationDetails>()
