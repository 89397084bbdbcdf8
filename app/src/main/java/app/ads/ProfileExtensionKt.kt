/*
 * Keeps the user's profile in a private SharedPreferences file: a Gson-serialized ProfileModel
 * under one key, plus separate local entries for the name and a picture file path. getProfile is
 * the central read: it parses the stored JSON, can bump the login count, signs in to Firebase
 * anonymously to refresh the token, and then writes the model back. Getters that go through
 * getProfile therefore also persist the profile. setProfileName and hasUserProfile read the JSON
 * directly, without any Firebase call.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.utils.StickerApplication
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.tasks.await
import java.io.File

/**
 * Falls back to the local username entry when no profile JSON is stored or the stored name is
 * null.
 */
suspend fun getProfileUsername(): String? {
    val profileModel: ProfileModel? = getProfile()
    return profileModel?.name ?: getLocalProfileUsername()
}

/**
 * Goes through getProfile, so reading the picture also triggers anonymous sign-in and rewrites the
 * stored profile.
 */
suspend fun getProfilePicture(): String? {
    val profileModel: ProfileModel? = getProfile()
    return profileModel?.profileImage
}

/**
 * Does nothing when no profile JSON is stored, because no new profile is created here.
 */
suspend fun setProfilePicture(uuid: String?) {
    getProfile()?.let {
        it.profileImage = uuid
        setProfile(it)
    }

}

/**
 * A missing key or empty path gives null; otherwise the saved path becomes a File, without
 * checking that it exists.
 */
fun getLocalProfileImage(): File? {
    return sharedPref().getString(PROFILE_PICTURE, "")?.run {
        if (isNotEmpty()) File(this)
        else null
    }
}

fun setLocalProfileImage(file: File) {
    sharedPref().edit().putString(PROFILE_PICTURE, file.path).apply()
}

fun getLocalProfileUsername(): String? {
    return sharedPref().getString(PROFILE_NAME, null)
}

/**
 * The local entry is the fallback that getProfileUsername reads when no profile JSON exists.
 */
fun setLocalProfileName(username: String?) {
    sharedPref().edit().putString(PROFILE_NAME, username).apply()
}

/**
 * The local name is always written, but the profile JSON only when one is already stored; no token
 * refresh happens here.
 */
fun setProfileName(username: String) {
    setLocalProfileName(username)
    val profileString: String? = getUserProfile()
    if (!profileString.isNullOrBlank()) {
        val profileModel: ProfileModel = Gson().fromJson(
            profileString,
            object : TypeToken<ProfileModel?>() {}.type
        )
        profileModel.name = username
        setProfile(profileModel)
    }

}

fun hasUserProfile(): Boolean {
    val profileString: String? = getUserProfile()
    return !profileString.isNullOrBlank()
}

/**
 * apply() updates the in-memory preferences at once and writes to disk in the background.
 */
fun setProfile(profile: ProfileModel) {
    sharedPref()
        .edit()
        .putString(
            USER_PROFILE,
            Gson().toJson(
                profile,
                object : TypeToken<ProfileModel?>() {}.type
            )
        ).apply()
}

/**
 * A missing key yields an empty string, so callers only need a blank check.
 */
private fun getUserProfile(): String {
    return sharedPref().getString(USER_PROFILE, "") ?: ""
}

/**
 * Every non-empty call rewrites the stored JSON, even when nothing changed; for example,
 * loginCount 3 with increaseLoginCount true is saved as 4.
 */
suspend fun getProfile(increaseLoginCount: Boolean = false): ProfileModel? {
    val profileString: String? = getUserProfile()
    return if (profileString.isNullOrBlank()) {
        null
    } else {
        val profileModel: ProfileModel = Gson().fromJson(
            profileString,
            object : TypeToken<ProfileModel?>() {}.type
        )
        if (increaseLoginCount) {
            profileModel.increaseLoginCount()
        }
        // If sign-in or the token fetch fails, tokenId keeps its previously stored value.
        getFirebaseUser()?.let { user ->
            val token: String? = getFirebaseUserToken(user)
            if (token != null) {
                profileModel.tokenId = token
            }
        }
        setProfile(profileModel)
        profileModel
    }
}

/**
 * Mutates the model in place and returns the same instance.
 */
private fun ProfileModel.increaseLoginCount(): ProfileModel {
    this.loginCount = this.loginCount.plus(1)
    return this
}

/**
 * Signs in anonymously on every call; any exception is logged and turned into null.
 */
suspend fun getFirebaseUser(): FirebaseUser? {
    return try {
        FirebaseAuth.getInstance().signInAnonymously().await().user
    } catch (ex: Exception) {
        Log.d("getFirebaseUser", ex.toString())
        null
    }
}

suspend fun getFirebaseUserToken(firebaseUser: FirebaseUser): String? {
    return try {
        // With false, Firebase returns the cached ID token unless it has expired.
        firebaseUser.getIdToken(false).await().token
    } catch (ex: Exception) {
        Log.d("getFirebaseUserToken", ex.toString())
        null
    }
}

fun getFirstInstallTime(): Long {
    return try {
        val packageManager: PackageManager = context.run { packageManager }
        packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    } catch (ex: Exception){
        Log.d("getFirstInstallTime", ex.toString())
        // 0 is returned when the package lookup throws.
        0
    }
}

/**
 * Read once when this file's properties initialize, so StickerApplication.instance must already be
 * set by then.
 */
private val context = StickerApplication.instance.applicationContext
private fun sharedPref(): SharedPreferences =
    context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)

private const val PROFILE_NAME = "username"
private const val PROFILE_PICTURE = "picture"
private const val USER_PROFILE = "user_profile"
private const val SHARED_PREF = "Profile"
