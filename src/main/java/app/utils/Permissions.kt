package app.utils

import q.a.c_2

/** The permissions, by their Android names, as the type the permission requests take. */
fun getPermissionEnums(vararg permissions: String): Array<c_2> = permissions.map { c_2(it) }.toTypedArray()

/**
 * The same as getPermissionEnums, returned as a List.
 */
fun getPermissionEnumsList(vararg permissions: String): List<c_2> = permissions.map { c_2(it) }
