/*
 * Holds the current player's role details (server, level, role name, gid) in one map owned by a
 * lazily created singleton. Each read-only property casts its entry back to String, and each
 * same-named function overwrites that entry. roleInfo() returns the live map itself, so anything
 * written through it must stay a String or those getters throw ClassCastException.
 */
package com.drarerix.numb.mythic.play_role

class GamePartDelegate private constructor() {

  companion object {
    private var mInstance: GamePartDelegate? = null

    @JvmStatic
    fun getInstance(): GamePartDelegate = mInstance ?: GamePartDelegate().also {
      mInstance = it
    }
  }

  /**
   * Every key starts as an empty string, so each getter has a String to cast before any setter has
   * run.
   */
  private val mRoleInfo: MutableMap<String, Any> = mutableMapOf(
    "role_info_server" to "",
    "role_info_level" to "",
    "role_info_rolename" to "",
    "role_info_gid" to ""
  )

  fun roleInfo(): MutableMap<String, Any> {
    return mRoleInfo
  }

  fun onUpLoadRole(): UpLoadPartBean {
    return UpLoadPartBean()
  }

  val roleInfoServer: String
    get() = mRoleInfo["role_info_server"] as String

  fun roleInfoServer(server: String) {
    mRoleInfo["role_info_server"] = server
  }

  val roleInfoLevel: String
    get() = mRoleInfo["role_info_level"] as String

  fun roleInfoLevel(mLevel: String) {
    mRoleInfo["role_info_level"] = mLevel
  }

  val roleInfoRoleName: String
    get() = mRoleInfo["role_info_rolename"] as String

  fun roleInfoRoleName(roleName: String) {
    mRoleInfo["role_info_rolename"] = roleName
  }

  val roleInfoGid: String
    get() = mRoleInfo["role_info_gid"] as String

  fun roleInfoGid(mGid: String) {
    mRoleInfo["role_info_gid"] = mGid
  }

}
