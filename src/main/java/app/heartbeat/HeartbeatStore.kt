/*
 * One class plays many unrelated roles, and the constructor picks which one. The kind tag and the
 * object in target together decide which methods can be used, because most methods cast target to
 * the type their role needs: shared preferences, a content-info builder, a menu presenter or
 * compat delegate, a fragment manager, an AES key, a byte buffer, a loader cache, a refresh task
 * or a suspended result. The heartbeat methods keep three kinds of data in one preferences file: a
 * string set of UTC day strings under each agent key, a fire-count, and a last-used-date. They
 * call each other while holding this object's monitor, which is reentrant. Calling a method that
 * does not match the constructed role throws ClassCastException.
 */
package app.heartbeat

import android.app.Application
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.util.Base64
import android.util.Log
import android.view.ContentInfo
import android.view.Window

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.credentials.GetCredentialResponse
import androidx.fragment.app.FragmentManager

import appcompat.CompatDelegate

import blockstore.BlockstoreClient
import blockstore.BlockstoreServiceProxy
import blockstore.TaskResultCallback

import blockstoreapi.BlockstoreRequest

import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.LocalUriFetcher
import com.google.android.gms.common.api.internal.BackgroundDetector
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.e
import com.google.android.gms.internal.auth_blockstore.zza
import com.google.android.gms.internal.auth_blockstore.zzc
import com.google.android.gms.internal.firebase_auth_api.zze
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskCompletionSource

import concurrent.ResolvableTask

import contentinfo.ContentPayload
import contentinfo.ContentPayloadBuilder

import credentials.CredentialCallback

import dispatch.SuspendedResult

import engine.LoadJob
import engine.LoadJobFactory

import errors.CredentialError

import factories.InstanceFactory

import firebase.AppInstance
import firebase.NetworkException

import futures.BaseFuture
import futures.FailureValue

import heartbeats.HeartbeatEntry

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.ArrayDeque
import java.util.Date
import java.util.HashSet

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import load.DataEncoder
import load.KeyUpdater
import load.LoadOptions

import loaders.CachingLoader
import loaders.Loader
import loaders.LoaderCache
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.PassThroughLoader
import loaders.ResourceLoader
import loaders.UriFetcherFactory
import loaders.UriLoader

import menu.MenuModel
import menu.SubMenuModel

import menuview.MenuPresenterBase
import menuview.MenuViewCallback

import pools.BytePool

import refresh.RefreshTask

import tokens.TokenRefresher

import app.passwords.PasswordGeneratorFragment
import app.wrapper.TaggedWrapper
import dev.pages.pmweb.MainActivity

class HeartbeatStore : CredentialCallback, RemoteCall<BlockstoreClient, Any?>, ActivityResultCallback<ActivityResult>, e,
    MenuViewCallback, InstanceFactory, LoaderFactory, DataEncoder, UriFetcherFactory,
    OnFailureListener, KeyUpdater, ContentPayloadBuilder {

    /**
     * Every constructor sets this. Only onCloseMenu, onOpenSubMenu, onActivityResult and
     * build(registry) read it to choose a branch.
     */
    val kind: Int;
    /**
     * The role object. It stays null after the (kind, flag) constructor, so any method that casts
     * it then fails.
     */
    var target: Any? = null;

    /**
     * The flag is ignored and no target is set.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind;
    }
    constructor(o1: Any?, kind: Int) {
        this.kind = kind;
        this.target = o1;
    }
    /**
     * Kind 23 is the heartbeat role. The preferences file name is the fixed prefix followed by s,
     * and the file is private to the app.
     */
    constructor(context: Context, s :String) {
        this.kind = 23;
        this.target = context.getSharedPreferences("FirebaseHeartBeat$s",Context.MODE_PRIVATE)
    }

    /**
     * Picks a default container by kind. Kind 21 gets an 8-byte buffer, which holds exactly one
     * Long for update(). Kind 15 gets the cache that build(registry) wraps. Any kind not listed
     * gets an ArrayDeque.
     */
    constructor(kind: Int) {
        this.kind = kind;
        when (kind) {
            24 -> {
                this.target = ArrayList<Any>();
            }
            21 -> {
                this.target = ByteBuffer.allocate(8);
            }
            15 -> {
                this.target = LoaderCache(7);
            }
            else -> {
                this.target = ArrayDeque<Any>();
            }
        }
    }


    /**
     * Kind 20 builds a TokenRefresher whose handler runs on its own background thread and whose
     * runnable is a RefreshTask for this app's name. It stores the refresher as target and then
     * registers a background-state listener.
     */
    constructor(app: AppInstance) {
        this.kind = 20
        app.ensureNotDeleted()
        val context: Context = app.context
        val manager = TokenRefresher()
        TokenRefresher.logger.log("Initializing TokenRefresher")
        val handlerThread = HandlerThread("TokenRefresher", Process.THREAD_PRIORITY_BACKGROUND)
        // The thread must be started before its looper is read, because getLooper returns null for
        // a thread that is not alive.
        handlerThread.start()

        val looper: Looper = handlerThread.looper
        manager.handler = zze(looper)
        app.ensureNotDeleted()
        val appName: String = app.name
        manager.refreshRunnable = RefreshTask(manager, appName)
        this.target = manager;
        BackgroundDetector.initialize(context.applicationContext as Application)
        BackgroundDetector.instance.addListener(com.google.android.gms.common.api.internal.BackgroundStateChangeListener(this, 1))
    }

    /**
     * Kind 25. The build, setLinkUri, setFlags and setExtras methods all cast target to this
     * builder, so they may be called in any order before build.
     */
    constructor(data: ClipData, index: Int) {
        this.kind = 25
        this.target = ContentInfo.Builder(data, index)
    }



    override fun build(): ContentPayload {
        // Each call builds a new ContentInfo from the builder's current settings and wraps it.
        return ContentPayload(
            TaggedWrapper(
                (target as ContentInfo.Builder).build()
            )
        )
    }

    override fun setLinkUri(uri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(uri)

    }

    override fun buildFetcher(uri: Uri): DataFetcher {
        // This works only when target is a ContentResolver, as set through the (o1, kind)
        // constructor. build(registry) hands this object to UriLoader in its default branch.
        return LocalUriFetcher(target as ContentResolver, uri, 1)
    }

    override fun setFlags(flags: Int) {
        (target as ContentInfo.Builder).setFlags(flags)

    }

    override fun setExtras(extras: Bundle?) {
        (target as ContentInfo.Builder).setExtras(extras)

    }

    /**
     * Kind 8 passes the close to the compat delegate. Otherwise target is a menu presenter. For a
     * submenu, the whole root menu is closed first, then the presenter's callback is told, if it
     * has one.
     */
    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        if(this.kind == 8) {
            var delegate = this.target as CompatDelegate
            delegate.closeActionMenu(menu);
        }else {
            if (menu is SubMenuModel) {
                val subMenu = menu
                subMenu.parentMenu.rootMenu().close(false)
            }
            val presenter = this.target as MenuPresenterBase

            val callback = presenter.callback
            callback?.onCloseMenu(menu, allMenusAreClosing)
        }
    }

    /**
     * Kind 8 notifies the window callback and always reports the submenu as handled. For a
     * presenter, it returns false when the menu is the presenter's own. Otherwise it forwards to
     * the callback, and returns false if there is no callback.
     */
    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        if(this.kind == 8) {
            var delegate = this.target as CompatDelegate
            var callback: Window.Callback? = delegate.window.callback
            // 108 is the support action bar window feature
            callback?.onMenuOpened(108, menu)
            return true
        }
        val presenter = this.target as MenuPresenterBase
        val ownMenu = presenter.menu
        if (menu === ownMenu) {
            return false
        } else {
            (menu as SubMenuModel).item.javaClass
            presenter.javaClass
            val callback = presenter.callback
            if (callback != null) {
                return callback.onOpenSubMenu(menu)
            }
        }
        return false
    }

    override fun onActivityResult(result: ActivityResult) {
        // Kind 10 hands the document picked for the key file to the activity's callback.
        if (this.kind == 10) {
            (this.target as MainActivity).onBackCallback(result.data?.data)
            return
        }
        // For any kind other than 10, target is a fragment manager. Results are matched
        // first-in-first-out to the requests it recorded.
        val fragmentManager: FragmentManager = this.target as FragmentManager
        val launchedFragments = fragmentManager.launchedFragments
        // pollFirst removes the request even if its fragment is not found below, so a result is
        // delivered at most once.
        val launched = launchedFragments.pollFirst()
        if (launched == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = launched.who
        val requestCode = launched.requestCode
        // The fragment is looked up by the who string recorded at launch, because the instance may
        // have been recreated since then.
        val fragment = fragmentManager.fragmentStore.findFragmentByWho(who)

        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            return
        }
        fragment.onActivityResult(requestCode, result.resultCode, result.data)

    }

    /**
     * Target is the block-store request. The request is written into the parcel before the
     * callback, after the interface token. The parcel is sent with transaction code 4, and the
     * callback later completes source.
     */
    override fun accept(client: BlockstoreClient, source: TaskCompletionSource<Any?>) {
        val request: BlockstoreRequest = this.target as BlockstoreRequest
        val callback = TaskResultCallback(source)
        val service: zza = client.service as BlockstoreServiceProxy

        val parcel = service.obtainAndWriteInterfaceToken()
        zzc.zzb(parcel, request)
        zzc.zzc(parcel, callback)
        service.transactAndReadExceptionReturnVoid(4, parcel)
    }

    /**
     * Finds the smallest date string across every set-valued entry. With yyyy-MM-dd strings of
     * four-digit years, string order is date order, so this is the oldest day. It then removes
     * that day from its agent's set and decrements fire-count. An emptied set is written back, not
     * removed.
     */
    @Synchronized
    fun removeOldestDate(){
        val sharedPreferences: SharedPreferences = this.target as SharedPreferences
        var fireCount = sharedPreferences.getLong("fire-count", 0)
        var key = ""
        var value: String? = null
        for (entry in sharedPreferences.getAll().entries) {
            if (entry.value is Set<*>) {
                for (`object` in (entry.value as Set<String>)) {
                    if (value == null || value.compareTo(`object`) > 0) {
                        value = `object`
                        key = entry.key
                    }
                }
            }
        }

        // Copies the set, because the set returned by getStringSet must not be modified in place.
        val lastDateValueStringSet: MutableSet<String> = HashSet<String>(
            sharedPreferences.getStringSet(
                key,
                HashSet()
            )!!
        )
        if(value!=null) {
            lastDateValueStringSet.remove(value)
        }
        // commit writes synchronously, so a caller that reads fire-count right after sees the
        // decrement.
        sharedPreferences.edit().putStringSet(key, lastDateValueStringSet).putLong("fire-count", --fireCount).commit()
    }

    /**
     * Returns the first agent key, in getAll's iteration order, whose set contains the value, or
     * null if none does. Non-set entries such as fire-count are skipped.
     */
    @Synchronized
    fun findKeyForValue(valueToFind: String): String? {
        val sharedPreferences: SharedPreferences = this.target as SharedPreferences
        for (entry in sharedPreferences.getAll().entries) {
            if (entry.value is Set<*>) {
                for (`object` in (entry.value as Set<String>)) {
                    if (valueToFind == `object`) {
                        return entry.key
                    }
                }
            }

        }
        return null
    }

    /**
     * Removes the value from the agent that holds it. An agent whose set becomes empty is deleted
     * entirely, not kept empty.
     */
    @Synchronized
    fun removeValue(valueToRemove: String) {
        val key: String? = findKeyForValue(valueToRemove)
        val sharedPreferences: SharedPreferences = this.target as SharedPreferences
        if (key != null) {
            val entryValueStr =
                HashSet<String>(sharedPreferences.getStringSet(key, HashSet<String>())!!)
            entryValueStr.remove(valueToRemove)
            if (entryValueStr.isEmpty()) {
                sharedPreferences.edit().remove(key).commit()
            } else {
                sharedPreferences.edit().putStringSet(key, entryValueStr).commit()
            }
        }
    }

    /**
     * Moves a day to key. For example, if agent A holds day D and addEntry(B, D) runs, A loses D
     * (and is deleted if that empties it), and B gains D. fire-count does not change.
     */
    @Synchronized
    fun addEntry(key: String, value: String) {
        removeValue(value)
        // Preferences are read again after removeValue, whose committed change is then visible.
        val sharedPreferences: SharedPreferences = this.target as SharedPreferences
        val newEntryValueStr =
            HashSet<String>(sharedPreferences.getStringSet(key, HashSet())!!)
        newEntryValueStr.add(value)
        sharedPreferences.edit().putStringSet(key, newEntryValueStr).commit()
    }

    /**
     * On a new UTC day, the day is added to this agent's set, fire-count goes up by one, and
     * last-used-date is updated. On the same day as the last record, the count never changes. If
     * another agent owns today, today moves to this agent. If nobody owns today, nothing is
     * recorded.
     */
    @Synchronized
    fun recordHeartbeat(heartBeatAgent: String, data: Long) {
        var newDate = formatDate(data)
        val sharedPreferences: SharedPreferences = this.target as SharedPreferences
        val lastDate = sharedPreferences.getString("last-used-date", "")!!

        if (lastDate == newDate) {
            val key: String? = findKeyForValue(newDate)
            if (key == null) {
                return
            } else if (key != heartBeatAgent) {
                addEntry(heartBeatAgent, newDate)
                return
            } else {
                return
            }
        }

        var fireCount = sharedPreferences.getLong("fire-count", 0)
        // This keeps fire-count below 30. For example, if the count is 29, the oldest day is
        // evicted, the count drops to 28, and after the new day is added it is 29 again.
        if (fireCount + 1 == 30L) {
            removeOldestDate()
            // The count is read again because removeOldestDate committed a decremented value.
            fireCount = sharedPreferences.getLong("fire-count", 0)
        }

        val heartBeatAgentStringSet: MutableSet<String> = HashSet<String>(
            sharedPreferences.getStringSet(
                heartBeatAgent,
                HashSet()
            )!!
        )
        heartBeatAgentStringSet.add(newDate)

        sharedPreferences.edit().putStringSet(heartBeatAgent, heartBeatAgentStringSet)
            .putLong("fire-count", fireCount + 1).putString("last-used-date", newDate).commit()
    }

    @Synchronized
    fun formatDate(data: Long): String {
        val instant = Date(data).toInstant()
        val zoneUTCTimeDate = instant.atOffset(ZoneOffset.UTC)
        val dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
        return zoneUTCTimeDate.toLocalDateTime().format(dateTimeFormatter)
    }

    @Synchronized
    fun cleanUpOldHeartbeats() {
        var cursor = 0
        val editor = (this.target as SharedPreferences).edit()
        val allEntries = (this.target as SharedPreferences).getAll()
        for (entry in allEntries.entries) {
            if (entry.value is Set<*>) {
                val value = entry.value as Set<String?>
                val todayAsString = formatDate(System.currentTimeMillis())
                val agent = entry.key
                if (value.contains(todayAsString)) {
                    val updatedHistory: MutableSet<String> = HashSet()
                    updatedHistory.add(todayAsString)
                    cursor++
                    editor.putStringSet(agent, updatedHistory)
                } else {
                    editor.remove(agent)
                }
            }
        }
        if (cursor == 0) {
            editor.remove("fire-count")
        } else {
            editor.putLong("fire-count", cursor.toLong())
        }
        // All edits are applied together in a single synchronous commit.
        editor.commit()
    }

    /**
     * Feeds the digest the given bytes and then the Long value as 8 big-endian bytes, the default
     * order of ByteBuffer.
     */
    override fun update(
        buffer: ByteArray,
        value: Any?,
        messageDigest: MessageDigest
    ) {
        messageDigest.update(buffer)
        val buffer = this.target
        // The buffer is shared by every call on this object. Locking it keeps the position reset
        // and putLong of one caller from interleaving with another's.
        synchronized(buffer as ByteBuffer) {
            // Without the reset, a second putLong on the 8-byte buffer would throw
            // BufferOverflowException.
            buffer.position(0)
            messageDigest.update(buffer.putLong((value as Long)).array())
        }
    }

    /**
     * Returns one entry per agent with all of its stored days except today. Agents whose only day
     * is today are left out. The stored sets are not changed, but fire-global is stamped with the
     * current millis.
     */
    fun collectPastHeartbeats(): ArrayList<HeartbeatEntry> {
        val result: ArrayList<HeartbeatEntry> = ArrayList<HeartbeatEntry>()
        synchronized(this) {
            var key: String
            val sharedPreferences: SharedPreferences = this.target as SharedPreferences
            for (entry in sharedPreferences.getAll().entries) {
                if (entry.value is Set<*>) {
                    val allDates: MutableSet<String> = HashSet<String>(entry.value as Set<String>)
                    allDates.remove(formatDate(System.currentTimeMillis()))
                    if (!allDates.isEmpty()) {
                        key = entry.key
                        result.add(
                            HeartbeatEntry(
                                key,
                                ArrayList(allDates)
                            )
                        )
                    }
                }
            }

            val currentMillis = System.currentTimeMillis()
            // Locking this again is reentrant, so it only widens what the held lock already
            // covers.
            synchronized(this) {
                sharedPreferences.edit().putLong("fire-global", currentMillis).commit()
                return result
            }
        }
    }


    /**
     * Kind 15 wraps the loader cache, and kind 16 reads from the Resources in target. Every other
     * kind passes this object to UriLoader as its fetcher factory.
     */
    override fun build(registry: LoaderRegistry): Loader {
        return when(this.kind) {
            15->{
                var cache = this.target as LoaderCache
                CachingLoader(cache, 1)
            } 16->{
                ResourceLoader(this.target as Resources, PassThroughLoader.INSTANCE)
            } else->{
                UriLoader(this)
            }

        }
    }

    /**
     * Copies the input stream into the file through a pooled 64 KiB buffer. It returns true on
     * success. On IOException it returns false and logs only when debug logging is enabled.
     */
    override fun encode(data: Any?, file: File?, options: LoadOptions?): Boolean {

        val source = data as InputStream
        val byteArrayPool: BytePool = this.target as BytePool
        val buffer =
            byteArrayPool.get(
                ByteArray::class.java,
                65536
            ) as ByteArray
        var os: OutputStream? = null
        return try {

            os = FileOutputStream(file)
            var read: Int
            while (source.read(buffer).also { read = it } != -1) {
                os.write(buffer, 0, read)
            }
            os.close()
            true
        } catch (e: IOException) {
            if (Log.isLoggable(
                    "StreamEncoder",
                    Log.DEBUG
                )
            ) {
                Log.d(
                    "StreamEncoder",
                    "Failed to encode data onto the OutputStream",
                    e
                )
            }
            false
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                }
            }
            byteArrayPool.put(buffer)
        }
    }

    /**
     * Completes the task only if it has no value yet. The compare-and-set from null means that
     * when calls race, only the first one stores its failure and triggers completion.
     */
    fun setException(exception: Exception) {
        val task = this.target as ResolvableTask
        val result = FailureValue(exception)
        if(BaseFuture.atomicHelper.casValue(task, null, result)) {
            BaseFuture.complete(task)
        }
    }

    /**
     * Output is base64 of the IV, a dot, then base64 of the ciphertext, with no line breaks.
     * Target must be an AES key of 16, 24 or 32 bytes. Any exception is printed and then rethrown.
     */
    fun encrypt(plainText: String): String {
        try {
            // CBC needs a 16-byte IV, and cipher.init rejects any other length.
            val iv: ByteArray = randomIv()
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKeySpec =
                SecretKeySpec(this.target as ByteArray, "AES")
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
            val encryptedText: ByteArray =
                cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(iv, Base64.NO_WRAP) + "." + Base64.encodeToString(
                encryptedText, Base64.NO_WRAP
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw ex
        }
    }

    /**
     * Splits on the dot, which the base64 alphabet never contains, and takes the first part as the
     * IV and the last as the ciphertext. On any exception it returns the input string unchanged.
     */
    fun decrypt(encryptedText: String): String {
        try {
            val parts = encryptedText.split(".")

            val iv: ByteArray = Base64.decode(parts.first(), Base64.NO_WRAP)
            val encryptedPayload = parts.last()
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKeySpec =
                SecretKeySpec(this.target as ByteArray, "AES")
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            val decryptedBytes: ByteArray =
                cipher.doFinal(Base64.decode(encryptedPayload, Base64.NO_WRAP))
            return String(decryptedBytes, Charsets.UTF_8)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return encryptedText
        }
    }

    /**
     * Only NetworkException reschedules a refresh. Any other failure is ignored.
     */
    override fun onFailure(e: Exception) {
        if (e is NetworkException) {
            val logger = TokenRefresher.logger
            logger.log("Failure to refresh token; scheduling refresh after failure")
            // Target is the refresh task, and its owner is the refresher whose delay and handler
            // are updated.
            val manager = (this.target as RefreshTask).owner as TokenRefresher

            // Double the delay from 30 up to 960 seconds, keep 960, otherwise restart at 30
            val previousDelay = manager.refreshDelaySeconds

            // For example, if the previous delay is 120, then 240 is stored, the next refresh time
            // is now plus 240000 ms, and the runnable is posted 240000 ms later.
            val delaySeconds = when (previousDelay.toInt()) {
                30, 60 -> previousDelay * 2
                120 -> 240L
                240 -> 480L
                480 -> 960L
                960 -> 960L
                else -> 30L
            }

            manager.refreshDelaySeconds = delaySeconds
            manager.nextRefreshTimeMillis = System.currentTimeMillis() + (delaySeconds * 1000)

            logger.log("Scheduling refresh for ${manager.nextRefreshTimeMillis}")

            manager.handler.postDelayed(manager.refreshRunnable, delaySeconds * 1000)
            return
        }

    }
    companion object {

        /**
         * Shuffles the combined lists from the password generator with a SecureRandom and joins
         * the first 16 entries, at most. The result is used as the IV only when it encodes to 16
         * UTF-8 bytes.
         */
        @JvmStatic
        fun randomIv(): ByteArray {
            val acceptedCharacters: MutableList<String> = mutableListOf()
            acceptedCharacters.addAll(
                PasswordGeneratorFragment.digits.plus(PasswordGeneratorFragment.uppercaseLetters)
                    .plus(PasswordGeneratorFragment.lowercaseLetters)
            )
            acceptedCharacters.shuffle(SecureRandom());
            return acceptedCharacters.take(16).joinToString("")
                .toByteArray(Charsets.UTF_8)
        }
    }

    /**
     * Builds a new job on each call, using the executors, listeners and pool held by the factory
     * in target.
     */
    override fun create(): Any {
        val factory: LoadJobFactory = (this.target as LoadJobFactory)
        return LoadJob(
            factory.diskCacheExecutor,
            factory.sourceExecutor,
            factory.unlimitedSourceExecutor,
            factory.animationExecutor,
            factory.jobListener,
            factory.resourceListener,
            factory.pool
        )
    }

    /**
     * Resumes with the error only while the continuation is still active, so a cancelled or
     * already resumed one is never resumed again.
     */
    override fun onError(reply: Any?) {
        val error: CredentialError = reply as CredentialError
        var suspended: SuspendedResult = this.target as SuspendedResult
        if (suspended.isActive()) suspended.resumeWith(Result.failure<Any?>(error))
    }

    // A clear answers with null.
    override fun onResult(result: Any?) {
        // The response may be null, and it is passed on as it is.
        val response = result as GetCredentialResponse?
        var suspended: SuspendedResult = this.target as SuspendedResult
        if (suspended.isActive()) suspended.resumeWith(response)
    }

}
