/*
 * Runs the AppUtils helpers under Robolectric against the real application, with one test per
 * group of helpers. The groups are styled attribute arrays, shapes and elevation, collection and
 * array helpers, file downloads, media routing, preconditions, settings, text, codecs, subtitle
 * styles, JSON, views, bytes, futures and error causes. The last tests use the shared
 * AppUtils.INSTANCE as a combiner of live values, as a Glide lifecycle and as an insets listener.
 * Some tests set shared state, such as preferences through Prefs and AppUtils.siteId. The settings
 * test reads each default before it writes a value.
 */
package app.util

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import app.util.AppUtils.Companion.appendElement
import app.util.AppUtils.Companion.getBoxedClass
import app.util.AppUtils.Companion.setSpanReplacing
import classref.ClassRef
import collect.BuilderSet
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import com.github.tvbox.gongjin.R
import com.sun.net.httpserver.HttpServer
import elevation.ElevationOverlay
import filter.Filter
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.Random
import java.util.RandomAccess
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import live.LiveValue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import padding.PaddingState
import prefs.Prefs
import savedstate.RegistryOwner
import server.Server
import shape.CutCorner
import shape.ElevatedDrawable
import shape.RoundCorner
import ttml.SubtitleStyle
import validate.ValidationError
import windowinsets.InsetsState

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    /**
     * Robolectric builds this application from the manifest, so the cast holds only while the
     * manifest names App.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Runs block, requires it to throw the given type, and returns that exception's message, which
     * may be null.
     */
    private fun message(type: Class<out Throwable>, block: () -> Unit): String? = assertThrows(type) { block() }.message

    /**
     * Each attribute array must hold both a platform attribute and one of the app's own, so a
     * value set for either can be read at that attribute's position in the array.
     */
    @Test
    fun attributeArraysReadPlatformAndOwnAttributesAtTheirIndex() {
        // A platform string array, used as the value wherever an attribute takes entries.
        val phoneTypes = "@android:array/phoneTypes"
        // Each case pairs an array with a platform attribute and an app attribute, each with a
        // value to set; a null platform pair checks the app attribute alone.
        val cases = listOf(
            Triple(AppUtils.CHECK_BOX_ATTRS, android.R.attr.summaryOn to "On", R.attr.summaryOff to "Off"),
            Triple(AppUtils.DIALOG_ATTRS, android.R.attr.dialogTitle to "T", R.attr.positiveButtonText to "OK"),
            Triple(AppUtils.EDIT_TEXT_ATTRS, null, R.attr.useSimpleSummaryProvider to "true"),
            Triple(AppUtils.LIST_ATTRS, android.R.attr.entries to phoneTypes, R.attr.useSimpleSummaryProvider to "true"),
            Triple(AppUtils.MULTI_SELECT_LIST_ATTRS, android.R.attr.entryValues to phoneTypes, R.attr.entries to phoneTypes),
            Triple(AppUtils.PREFERENCE_ATTRS, android.R.attr.title to "Title", R.attr.key to "k"),
            Triple(AppUtils.PREFERENCE_GROUP_ATTRS, android.R.attr.orderingFromXml to "false", R.attr.initialExpandedChildrenCount to "3"),
            Triple(AppUtils.IMAGE_VIEW_ATTRS, android.R.attr.maxWidth to "10px", R.attr.maxHeight to "20px"),
            Triple(AppUtils.SEEK_BAR_ATTRS, android.R.attr.max to "50", R.attr.showSeekBarValue to "true"),
            Triple(AppUtils.SWITCH_ATTRS, android.R.attr.switchTextOn to "I", R.attr.switchTextOff to "O"),
            Triple(AppUtils.SWITCH_COMPAT_ATTRS, android.R.attr.summaryOff to "Off", R.attr.switchTextOn to "I")
        )
        for ((array, platform, own) in cases) {
            val builder = Robolectric.buildAttributeSet()
            listOfNotNull(platform, own).forEach { builder.addAttribute(it.first, it.second) }
            // The index of an attribute in the IntArray is where its value lands in the
            // TypedArray.
            val typed = app.obtainStyledAttributes(builder.build(), array)
            for ((attr, _) in listOfNotNull(platform, own)) {
                assertTrue(typed.hasValue(array.indexOf(attr)))
            }
            // indexCount counts every array slot that got a value, from the set or the theme, so
            // equality means no other attribute in the array resolved.
            assertEquals(listOfNotNull(platform, own).size, typed.indexCount)
            // recycle hands the TypedArray back to the platform pool, so it must not be read after
            // this.
            typed.recycle()
        }
    }

    /**
     * Kind 1 gives a cut corner; kind 0 and an out-of-range 7 both give a round one.
     */
    @Test
    fun shapeParts() {
        assertTrue(AppUtils.newStrategy(0) is RoundCorner)
        assertTrue(AppUtils.newStrategy(1) is CutCorner)
        assertTrue(AppUtils.newStrategy(7) is RoundCorner)
        // createEdge gives the default, straight edge.
        assertEquals(0, AppUtils.createEdge().kind)
    }

    /**
     * A background drawable's parent offset is the sum of its view's ancestor elevations, and it
     * changes only when that sum moves.
     */
    @Test
    fun backgroundElevationFollowsViewAncestors() {
        val outer = FrameLayout(app).apply { elevation = 2f }
        val inner = FrameLayout(app).apply { elevation = 3f }
        val view = View(app)
        outer.addView(inner)
        inner.addView(view)
        val drawable = ElevatedDrawable(0xFF2196F3.toInt(), ElevationOverlay(true), 1f)
        view.background = drawable
        AppUtils.refreshBackground(view)
        // The ancestor elevations 2 + 3 give an offset of 5, and z is the own elevation 1 + 5 = 6.
        assertEquals(5f, drawable.state.parentElevation)
        assertEquals(6f, drawable.z)
        // The sum is unchanged, so z is not updated.
        drawable.state.elevation = 10f
        AppUtils.refreshBackground(view)
        assertEquals(6f, drawable.z)
        // Raising the outer parent makes the sum 4 + 3 = 7, so z is recomputed with the new own
        // elevation: 10 + 7 = 17.
        outer.elevation = 4f
        AppUtils.updateOffsetFromParents(view, drawable)
        assertEquals(17f, drawable.z)

        // With the overlay off or absent, nothing is applied: the offset stays 0, and z keeps its
        // starting 0 rather than the own elevation 1, because updateZ never runs.
        for (overlay in listOf(ElevationOverlay(false), null)) {
            val off = ElevatedDrawable(0, overlay, 1f)
            AppUtils.updateOffsetFromParents(view, off)
            assertEquals(0f, off.state.parentElevation)
            assertEquals(0f, off.z)
        }
    }

    /**
     * Matching elements go and the rest keep their order, whether the input is an ArrayList, a
     * list without set, or a set.
     */
    @Test
    fun removeAllMatchingKeepsOrderOnEveryKindOfIterable() {
        val isX = Filter { it == "X" }
        val list = arrayListOf<Any?>("a", "X", "b", "X", "c")
        // The result is true when anything was removed; the second pass finds no X and gives
        // false.
        assertTrue(AppUtils.removeAllMatching(list, isX))
        assertEquals(listOf("a", "b", "c"), list)
        assertFalse(AppUtils.removeAllMatching(list, isX))

        // set throws, so the work falls to removeMatchesAround
        val backing = arrayListOf<Any?>("X", "a", "X", "b", "X")
        // Only size, get and removeAt are given, so every removal lands in backing, which the
        // assertion then reads.
        val noSet = object : java.util.AbstractList<Any?>(), RandomAccess {
            override val size get() = backing.size
            override fun get(index: Int) = backing[index]
            override fun removeAt(index: Int) = backing.removeAt(index)
        }
        assertTrue(AppUtils.removeAllMatching(noSet, isX))
        assertEquals(listOf("a", "b"), backing)

        // A set that is not a list is handled too, and it keeps its insertion order.
        val set = linkedSetOf<Any?>("X", "a", "b")
        assertTrue(AppUtils.removeAllMatching(set, isX))
        assertEquals(listOf("a", "b"), set.toList())
        assertFalse(AppUtils.removeAllMatching(set, isX))
    }

    @Test
    fun firstAndLast() {
        assertEquals(3, AppUtils.getLast(listOf(1, 2, 3)))
        // A set gives its last element in iteration order.
        assertEquals(2, AppUtils.getLast(linkedSetOf(1, 2)))
        // An empty list or set throws instead of returning null.
        assertThrows(NoSuchElementException::class.java) { AppUtils.getLast(emptyList()) }
        assertThrows(NoSuchElementException::class.java) { AppUtils.getLast(emptySet()) }
        // firstOrDefault falls back to the default only when there is no first element.
        assertEquals(1, AppUtils.firstOrDefault(listOf(1, 2), "d"))
        assertEquals("d", AppUtils.firstOrDefault(emptyList(), "d"))
    }

    /**
     * freezeSet makes the same BuilderSet read-only, after which every change fails.
     */
    @Test
    fun frozenBuilderSetRejectsChanges() {
        assertEquals(setOf("a"), AppUtils.singletonSet("a"))
        val set = BuilderSet()
        set.addAll(listOf("a", "b"))
        // The same instance comes back; nothing is copied.
        assertSame(set, AppUtils.freezeSet(set))
        assertEquals(setOf("a", "b"), set)
        assertThrows(UnsupportedOperationException::class.java) { set.add("c") }
        assertThrows(UnsupportedOperationException::class.java) { set.remove("a") }
        assertThrows(UnsupportedOperationException::class.java) { set.clear() }
        // Only a BuilderSet can be frozen; a plain HashSet is rejected by its type.
        assertThrows(ClassCastException::class.java) { AppUtils.freezeSet(hashSetOf("a")) }
    }

    /**
     * Two toArray forms: one always makes an object array, and the other fills or replaces the
     * array passed in, as in Collection.toArray(T[]).
     */
    @Test
    fun collectionToArray() {
        assertArrayEquals(arrayOf<Any?>("a", "b"), AppUtils.toObjectArray(listOf("a", "b")))
        // An empty collection returns the shared EMPTY_ARRAY instead of a new array.
        assertSame(AppUtils.EMPTY_ARRAY, AppUtils.toObjectArray(emptyList()))
        val larger = arrayOf<Any?>("x", "x", "x", "x")
        // An array with room is filled in place and returned, and the slot after the last element
        // is set to null, so four slots become a, b, null, x.
        assertSame(larger, AppUtils.toTypedArray(listOf("a", "b"), larger))
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), larger)
        // An array that is too small gets a new one of the same component type, here String, sized
        // to the elements.
        val smaller = arrayOfNulls<String>(1) as Array<Any?>
        val made = AppUtils.toTypedArray(listOf("a", "b"), smaller)
        assertArrayEquals(arrayOf<Any?>("a", "b"), made)
        assertEquals(String::class.java, made.javaClass.componentType)
        // Even an empty collection nulls the first slot of the given array.
        val empty = arrayOf<Any?>("x", "x")
        AppUtils.toTypedArray(emptyList(), empty)
        assertArrayEquals(arrayOf<Any?>(null, "x"), empty)

        // The iterator, not size, decides the count.
        fun sized(size: Int, elements: List<Any?>) = object : AbstractCollection<Any?>() {
            override val size = size
            override fun iterator() = elements.iterator()
        }
        // A reported size of 1 with three elements still yields all three, and a size of 3 with
        // one element yields one.
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), AppUtils.toObjectArray(sized(1, listOf(1, 2, 3))))
        assertArrayEquals(arrayOf<Any?>(1), AppUtils.toObjectArray(sized(3, listOf(1))))
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), AppUtils.toTypedArray(sized(1, listOf(1, 2, 3)), arrayOfNulls(1)))
    }

    /**
     * A transform, when given, formats the element; otherwise characters and strings are added as
     * they are and other values as their string form, so null adds "null".
     */
    @Test
    fun appendElement() {
        val sb = StringBuilder()
        sb.appendElement(1) { "<$it>" }
        sb.appendElement("ab", null)
        sb.appendElement('c', null)
        sb.appendElement(5, null)
        sb.appendElement(null, null)
        assertEquals("<1>abc5null", sb.toString())
    }

    @Test
    fun downloadToLocalFetchesOrCopies() {
        // Records each request path, to show which calls reached the server.
        val hits = ArrayList<String>()
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            hits.add(exchange.requestURI.path)
            val body = "served".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            // A file with no local copy is fetched into the cache directory under its last path
            // segment.
            val fetched = AppUtils.downloadToLocal("$base/lib.so")
            assertEquals(File(app.cacheDir, "lib.so").absolutePath, fetched)
            assertEquals("served", File(fetched).readText())

            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloads.mkdirs()
            val big = "b".repeat(300)
            File(downloads, "big.so").writeText(big)
            // When Downloads already holds the file, its content is used, the 300 b's, not the
            // server's "served".
            assertEquals(big, File(AppUtils.downloadToLocal("$base/big.so")).readText())
            File(downloads, "site.so").writeText(big)
            // A bare name with a copy in Downloads resolves to its path in the cache directory.
            assertEquals(File(app.cacheDir, "site.so").absolutePath, AppUtils.downloadToLocal("site.so"))
            // Only the first download reached the server.
            assertEquals(listOf("/lib.so"), hits)
        } finally {
            server.stop(0)
        }
        // Once the server has stopped, a failed fetch gives an empty string instead of throwing.
        assertEquals("", AppUtils.downloadToLocal("$base/gone.so"))
        // siteId is shared state; it is set first so that the path built from it can be checked.
        AppUtils.siteId = "7"
        assertEquals("https://files.example/so/7/a.so", AppUtils.buildUrl("so/" + AppUtils.siteId, "a.so"))
    }

    @Test
    fun mediaSourceRoutesPlaylistsThroughLocalServer() {
        val headers = mapOf("Referer" to "https://example.org/")
        // The address on the device's network, which ends in the default port.
        val address = Server.Loader.INSTANCE.getAddress(false)
        assertTrue(address.endsWith(":" + AppUtils.defaultPort))
        // A path ending in upper-case M3U8 and a query value naming a .m3u8 file both count as
        // playlists.
        for (url in listOf("http://host/live/index.M3U8?a=1", "http://host/play?u=a.m3u8")) {
            val source = AppUtils.createMediaSource(headers, url)
            // A playlist goes to the local server's /m3u8 route, with the original URL encoded as
            // the url query; decoding that query gives the URL back unchanged.
            assertEquals(Uri.parse(address + "/m3u8?url=" + URLEncoder.encode(url)), source.uri)
            assertEquals(url, source.uri.getQueryParameter("url"))
            // The headers reach the factory as the same map instance.
            assertSame(headers, source.factory.headers)
        }
        // A URL with no m3u8 anywhere is played directly, with its URI unchanged.
        val plain = AppUtils.createMediaSource(headers, "http://host/video.mp4")
        assertEquals(Uri.parse("http://host/video.mp4"), plain.uri)
        assertSame(headers, plain.factory.headers)
    }

    /**
     * isAvailable follows the notification manager's enabled flag in both directions.
     */
    @Test
    fun notificationsFollowTheSystemSetting() {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        manager.setNotificationsEnabled(false)
        assertFalse(AppUtils.isAvailable(app))
        manager.setNotificationsEnabled(true)
        assertTrue(AppUtils.isAvailable(app))
    }

    /**
     * Only the permission that was granted reads as granted; Robolectric denies the other by
     * default.
     */
    @Test
    fun permissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(AppUtils.isPermissionGranted(app, Manifest.permission.CAMERA))
        assertFalse(AppUtils.isPermissionGranted(app, Manifest.permission.RECORD_AUDIO))
    }

    /**
     * Each check returns its input on success; on failure it throws a fixed exception type with a
     * fixed message.
     */
    @Test
    fun preconditions() {
        val ioobe = IndexOutOfBoundsException::class.java
        val iae = IllegalArgumentException::class.java
        val npe = NullPointerException::class.java
        // An element index must be below the size: 2 passes for size 3, and 3 does not.
        assertEquals(2, AppUtils.checkElementIndex(2, 3))
        assertEquals("index (3) must be less than size (3)", message(ioobe) { AppUtils.checkElementIndex(3, 3) })
        assertEquals("index (-1) must not be negative", message(ioobe) { AppUtils.checkElementIndex(-1, 3) })
        assertEquals("negative size: -1", message(iae) { AppUtils.checkElementIndex(1, -1) })
        // A position index may equal the size, so 3 passes for size 3, and only 4 fails.
        assertEquals(3, AppUtils.checkIndex(3, 3))
        assertEquals("index (4) must not be greater than size (3)", message(ioobe) { AppUtils.checkIndex(4, 3) })
        // A negative size is reported as an argument error, even while the message is being built.
        assertEquals("negative size: -1", message(iae) { AppUtils.badPositionMessage(1, -1, "x") })

        // A range from 1 to 5 is valid for size 5 because the end may equal the size; the failures
        // show the order of checks: start first, then end, then end against start.
        AppUtils.checkRangeBounds(1, 5, 5)
        assertEquals("start index (-1) must not be negative", message(ioobe) { AppUtils.checkRangeBounds(-1, 2, 5) })
        assertEquals("end index (6) must not be greater than size (5)", message(ioobe) { AppUtils.checkRangeBounds(1, 6, 5) })
        assertEquals("end index (2) must not be less than start index (3)", message(ioobe) { AppUtils.checkRangeBounds(3, 2, 5) })
        // toIndex may equal the size.
        AppUtils.checkToIndex(5, 5)
        assertEquals("toIndex (6) is greater than size (5).", message(ioobe) { AppUtils.checkToIndex(6, 5) })

        AppUtils.checkArgument(true)
        // Without a message, the exception's message is null.
        assertNull(message(iae) { AppUtils.checkArgument(false) })
        assertEquals("m", message(iae) { AppUtils.checkArgumentWithMessage(false, "m") })
        // The %s takes the Long 7.
        assertEquals("bad 7", message(iae) { AppUtils.checkArgumentFormat(false, "bad %s", 7L) })
        assertNull(message(IllegalStateException::class.java) { AppUtils.checkState(false) })
        assertEquals("s", message(IllegalStateException::class.java) { AppUtils.checkStateWithMessage(false, "s") })
        // checkNonNegative returns the checked value as a Long.
        assertEquals(0L, AppUtils.checkNonNegative("n", 0))
        assertEquals("n (-1) must be >= 0", message(iae) { AppUtils.checkNonNegative("n", -1) })
        assertEquals(0, AppUtils.checkNonNegativeInt(0, "count"))
        assertEquals("count cannot be negative but was: -1", message(iae) { AppUtils.checkNonNegativeInt(-1, "count") })
        // The message shows the entry as key=value, printing null as "null", and blames the key
        // first.
        assertEquals("null key in entry: null=null", message(npe) { AppUtils.checkEntryNotNull(null, null) })
        assertEquals("null value in entry: k=null", message(npe) { AppUtils.checkEntryNotNull("k", null) })
        assertEquals("o", AppUtils.requireNonNull("o", "m"))
        assertEquals("m", message(npe) { AppUtils.requireNonNull(null, "m") })
        // A false condition throws an ArithmeticException.
        AppUtils.checkExactRounding(true)
        assertThrows(ArithmeticException::class.java) { AppUtils.checkExactRounding(false) }
    }

    /**
     * Each failure throws ValidationError with a default text, unless the caller passes a message.
     */
    @Test
    fun validation() {
        val error = ValidationError::class.java
        AppUtils.notEmpty("a")
        assertEquals("String must not be empty", message(error) { AppUtils.notEmpty("") })
        assertEquals("m", message(error) { AppUtils.notEmpty(null, "m") })
        assertEquals("Object must not be null", message(error) { AppUtils.notNull(null) })
        AppUtils.checkTrue(true)
        assertEquals("Must be true", message(error) { AppUtils.checkTrue(false) })
        assertEquals("t", message(error) { AppUtils.checkTrueWithMessage(false, "t") })
        AppUtils.checkFalse(false)
        assertEquals("Must be false", message(error) { AppUtils.checkFalse(true) })
        assertEquals("f", message(error) { AppUtils.fail("f") })
    }

    /**
     * A failure built from a cause rethrows that same instance; any other value, null included,
     * passes silently.
     */
    @Test
    fun results() {
        val cause = IOException("x")
        assertSame(cause, assertThrows(IOException::class.java) { AppUtils.throwIfFailure(AppUtils.createFailure(cause)) })
        AppUtils.throwIfFailure("ok")
        AppUtils.throwIfFailure(null)
    }

    /**
     * Nothing runs at creation; the first read runs the initializer and later reads reuse its
     * result, 1.
     */
    @Test
    fun lazyValueRunsOnce() {
        var runs = 0
        val lazy = AppUtils.createLazy { ++runs }
        assertEquals(0, runs)
        assertEquals(1, lazy.value)
        assertEquals(1, lazy.value)
        assertEquals(1, runs)
    }

    /**
     * A spacer animator goes in at the front of the list, and the set then plays the whole list
     * together.
     */
    @Test
    fun playTogetherPutsSpacerFirst() {
        val delayed = ValueAnimator.ofInt(0, 1).setDuration(300).apply { startDelay = 100 }
        val long = ValueAnimator.ofInt(0, 1).setDuration(350)
        val animators = mutableListOf<android.animation.Animator>(delayed, long)
        val set = AnimatorSet()
        AppUtils.playTogether(set, animators)
        assertEquals(3, animators.size)
        // The spacer lasts as long as the longest delay plus duration: max(100 + 300, 0 + 350) =
        // 400.
        assertEquals(400L, animators[0].duration)
        assertEquals(animators, set.childAnimations)
    }

    @Test
    fun hashTableUnlinksEntries() {
        assertThrows(IllegalArgumentException::class.java) { AppUtils.createTable(300) }
        assertThrows(IllegalArgumentException::class.java) { AppUtils.createTable(1) }
        // These keys share one hash code, so they chain in one bucket whatever the bucket count.
        val keys = arrayOf<Any?>("AaAa", "BBBB", "AaBB")
        val values = arrayOf<Any?>(1, 2, 3)
        // The array type of the packed table grows with the bucket count: ByteArray at 256,
        // ShortArray at 512 and IntArray at 131072.
        for ((buckets, type) in listOf(256 to ByteArray::class.java, 512 to ShortArray::class.java, 131072 to IntArray::class.java)) {
            val table = AppUtils.createTable(buckets)
            assertEquals(type, table.javaClass)
            val mask = buckets - 1
            val entries = IntArray(3)
            // The chains are built by hand: each entry keeps the hash bits above the mask and, in
            // its low bits, the bucket's previous head, where 0 ends the chain.
            for (i in keys.indices) {
                val hash = com.bumptech.glide.g_2.smearedHash(keys[i])
                entries[i] = (hash and mask.inv()) or AppUtils.getPackedValue(table, hash and mask)
                // Buckets store i + 1, so 0 can mean an empty bucket; after the loop the chain
                // runs entry 2, then entry 1, then entry 0.
                AppUtils.setPackedValue(table, hash and mask, i + 1)
            }
            val bucket = com.bumptech.glide.g_2.smearedHash("AaAa") and mask
            // BBAa has the same hash as the stored keys, so the whole chain is walked without a
            // match, giving -1.
            assertEquals(-1, AppUtils.findInHashTable("BBAa", null, mask, table, entries, keys, null))
            // When values are given, the value must match as well: BBBB holds 2, not 9, so the
            // result is -1.
            assertEquals(-1, AppUtils.findInHashTable("BBBB", 9, mask, table, entries, keys, values))
            // A full match returns index 1 and unlinks it, so entry 2 now points straight to entry
            // 0, whose number is 1.
            assertEquals(1, AppUtils.findInHashTable("BBBB", 2, mask, table, entries, keys, values))
            assertEquals(1, entries[2] and mask)
            // AaBB heads the chain at index 2; removing the head moves the bucket to the next
            // entry, number 1, which is entry 0.
            assertEquals(2, AppUtils.findInHashTable("AaBB", null, mask, table, entries, keys, null))
            assertEquals(1, AppUtils.getPackedValue(table, bucket))
            // AaAa is found once at index 0, and after being unlinked it is not found again.
            assertEquals(0, AppUtils.findInHashTable("AaAa", null, mask, table, entries, keys, null))
            assertEquals(-1, AppUtils.findInHashTable("AaAa", null, mask, table, entries, keys, null))
        }
        val bytes = ByteArray(2)
        // Packed bytes read back unsigned, so 255 stays 255 instead of becoming -1.
        AppUtils.setPackedValue(bytes, 0, 255)
        assertEquals(255, AppUtils.getPackedValue(bytes, 0))
        assertTrue(AppUtils.equalsNullable(null, null))
        assertFalse(AppUtils.equalsNullable(null, "a"))
        // The equality goes by equals, not identity, and two nulls count as equal.
        assertTrue(AppUtils.equalsNullable("a", String(charArrayOf('a'))))
    }

    @Test
    fun numbers() {
        // 10 + (20 - 10) × 0.25 = 12.5.
        assertEquals(12.5f, AppUtils.lerp(10f, 20f, 0.25f))
        // The points differ by 3 and 4, which gives a distance of 5.
        assertEquals(5f, AppUtils.distance(1f, 1f, 4f, 5f))
        assertTrue(AppUtils.isFiniteDouble(-1e300))
        assertFalse(AppUtils.isFiniteDouble(Double.NaN))
        assertFalse(AppUtils.isFiniteDouble(Double.NEGATIVE_INFINITY))
        // Magnitudes are compared: |-3| > 2, but |1| < |-2|.
        assertTrue(AppUtils.isAbsGreater(-3f, 2f))
        assertFalse(AppUtils.isAbsGreater(1f, -2f))
        assertEquals(1.5f.hashCode(), AppUtils.floatHashCode(1.5f))
        // A Long hashes by XOR-ing its high and low 32 bits: 1 ^ 2 = 3.
        assertEquals(3, AppUtils.longHashCode(0x1_00000002L))
    }

    @Test
    fun settingsGiveDefaultsThenStoredValues() {
        // Each triple holds a preference key, the value read while that key is unset, and the
        // getter that reads it.
        val settings = listOf<Triple<String, Any, () -> Any?>>(
            Triple("render", 0, AppUtils::getRenderType), Triple("reset", 0, AppUtils::getResetMode),
            Triple("scale", 0, AppUtils::getScaleMode), Triple("site_mode", 0, AppUtils::getSiteMode),
            Triple("size", 2, AppUtils::getSizeMode), Triple("wall", 1, AppUtils::getWallMode),
            Triple("decode", 1, AppUtils::getDecodeMode), Triple("flag", 0, AppUtils::getFlag),
            Triple("exo_http", 1, AppUtils::getHttpMode), Triple("quality", 2, AppUtils::getQuality),
            Triple("player", 2, AppUtils::getPlayerType), Triple("ua", "", AppUtils::getUserAgent),
            Triple("proxy", "", AppUtils::getProxyUrl), Triple("across", true, AppUtils::isAcrossEnabled),
            Triple("backup_auto", false, AppUtils::isBackupAutoEnabled), Triple("caption", false, AppUtils::isCaptionEnabled),
            Triple("change", true, AppUtils::isChangeEnabled), Triple("danmu", false, AppUtils::isDanmuEnabled),
            Triple("invert", false, AppUtils::isInvertEnabled), Triple("exo_tunnel", false, AppUtils::isTunnelingEnabled)
        )
        // The subtitle size reads 16 before any config has been set.
        assertEquals(16, AppUtils.getSubtitleSize())
        for ((key, default, getter) in settings) {
            assertEquals(key, default, getter())
            // The stored value always differs from the default: Ints get 5 added, Booleans are
            // flipped and strings become "v".
            val stored = when (default) {
                is Int -> default + 5
                is Boolean -> !default
                else -> "v"
            }
            // Writing through Prefs under the same key must change what the getter returns, which
            // ties each getter to its key.
            Prefs.put(key, stored)
            assertEquals(key, stored, getter())
        }
        // A config of 10 reads back as size 14, and a config of 20 as 20.
        AppUtils.setSubtitleConfig(10)
        assertEquals(14, AppUtils.getSubtitleSize())
        AppUtils.setSubtitleConfig(20)
        assertEquals(20, AppUtils.getSubtitleSize())
    }

    @Test
    fun asciiText() {
        assertTrue(AppUtils.equalsIgnoreAsciiCase("Hello-1", "hELLO-1"))
        // '[' and '{' differ by the same 32 as a letter pair, but they are not letters, so they
        // don't match.
        assertFalse(AppUtils.equalsIgnoreAsciiCase("[", "{"))
        // Only ASCII letters fold, so é and É stay different.
        assertFalse(AppUtils.equalsIgnoreAsciiCase("é", "É"))
        assertFalse(AppUtils.equalsIgnoreAsciiCase("ab", "abc"))
        // Non-ASCII letters pass through case changes untouched.
        assertEquals("abc-É", AppUtils.toLowerAscii("aBC-É"))
        assertEquals("ABC-é", AppUtils.toUpperAscii("Abc-é"))
        val unchanged = "abc-1"
        // An input with nothing to change comes back as the same instance.
        assertSame(unchanged, AppUtils.toLowerAscii(unchanged))
        assertSame("ABC", AppUtils.toUpperAscii("ABC"))
    }

    @Test
    fun randomString() {
        // A seeded Random makes the draw repeatable; every character is a letter, a digit, '_' or
        // '-'.
        assertTrue(AppUtils.randomString(64, Random(1)).matches(Regex("[A-Za-z0-9_-]{64}")))
        assertEquals("", AppUtils.randomString(0, Random(1)))
    }

    @Test
    fun codecs() {
        // Profile 100, constraint flags 0 and level 40 print as the two-digit hex values 64, 00
        // and 28.
        assertEquals("avc1.640028", AppUtils.buildAvcCodec(100, 0, 40))
        // Profile space 1 shows as A before profile 1, flags 6 print in hex, tier false gives L93,
        // and of the constraint bytes only B0 is kept, because trailing zero bytes are dropped.
        assertEquals("hvc1.A1.6.L93.B0", AppUtils.buildHevcCodec(1, false, 1, 6, intArrayOf(0xB0, 0, 0, 0, 0, 0), 93))
        // Space 0 adds no letter, flags 11 print as B and tier true gives H120; the zero byte
        // between 90 and 10 stays because only trailing zeros go.
        assertEquals("hvc1.2.B.H120.90.00.10", AppUtils.buildHevcCodec(0, true, 2, 11, intArrayOf(0x90, 0, 0x10, 0), 120))
        // One byte, then START_CODE, then one more, so the code starts at offset 1.
        val data = byteArrayOf(7) + AppUtils.START_CODE + byteArrayOf(9)
        assertTrue(AppUtils.hasStartCode(data, 1))
        assertFalse(AppUtils.hasStartCode(data, 0))
        // Cut short, the same offset no longer matches.
        assertFalse(AppUtils.hasStartCode(data.copyOf(5), 1))
    }

    @Test
    fun mergeNodesChainsStyles() {
        val a = SubtitleStyle().apply { fontFamily = "serif" }
        val b = SubtitleStyle().apply { fontFamily = "mono"; bold = true }
        val map = mapOf<String?, SubtitleStyle?>("a" to a, "b" to b)
        // A single id with no given style returns the map's own style.
        assertSame(a, AppUtils.mergeNodes(null, arrayOf("a"), map))
        // With several ids, the first style's properties win and later ones fill only the gaps:
        // serif comes from a and bold from b.
        val merged = AppUtils.mergeNodes(null, arrayOf("a", "b"), map)!!
        assertEquals("serif", merged.fontFamily)
        assertEquals(true, merged.bold)
        val given = SubtitleStyle().apply { fontColor = 1 }
        // A given style is filled in place and returned, and its own fontColor survives.
        assertSame(given, AppUtils.mergeNodes(given, arrayOf("b"), map))
        assertEquals("mono", given.fontFamily)
        assertEquals(1, given.fontColor)
        val chained = SubtitleStyle()
        // Ids missing from the map are skipped.
        AppUtils.mergeNodes(chained, arrayOf("a", "b", "missing"), map)
        assertEquals("serif", chained.fontFamily)
        assertEquals(true, chained.bold)
        // With no style given, a null or empty id list, or ids that are all missing, give null.
        assertNull(AppUtils.mergeNodes(null, null, map))
        assertNull(AppUtils.mergeNodes(null, arrayOf(), map))
        assertNull(AppUtils.mergeNodes(null, arrayOf("missing"), map))
        // A given style comes back as it is when there are no ids.
        assertSame(given, AppUtils.mergeNodes(given, null, map))
    }

    @Test
    fun toJson() {
        assertEquals("null", AppUtils.toJson(null))
        assertEquals("true", AppUtils.toJson(true))
        assertEquals("2.5", AppUtils.toJson(2.5))
        // A quote inside a string is escaped with a backslash.
        assertEquals("\"a\\\"b\"", AppUtils.toJson("a\"b"))
        // A primitive array nests like a list.
        assertEquals("[1,\"x\",[2,3]]", AppUtils.toJson(listOf(1, "x", intArrayOf(2, 3))))
        assertEquals("{\"k\":[false,null]}", AppUtils.toJson(mapOf("k" to listOf(false, null))))
    }

    @Test
    fun viewsAndInput() {
        val group = FrameLayout(app)
        val inner = FrameLayout(app)
        val view = View(app)
        group.addView(inner)
        inner.addView(view)
        assertTrue(AppUtils.isDescendantOf(group, view))
        // A view counts as its own descendant.
        assertTrue(AppUtils.isDescendantOf(group, group))
        // A parent is not a descendant of its child, and null never is one.
        assertFalse(AppUtils.isDescendantOf(inner, group))
        assertFalse(AppUtils.isDescendantOf(group, null))

        val text = EditText(app)
        text.inputType = InputType.TYPE_CLASS_TEXT
        assertTrue(AppUtils.hasInputType(text))
        // TYPE_NULL counts as having no input type.
        text.inputType = InputType.TYPE_NULL
        assertFalse(AppUtils.hasInputType(text))

        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        event.source = InputDevice.SOURCE_MOUSE
        // A source matches only when all of its bits are present: the mouse shares the pointer
        // class bit with the touchscreen but lacks the touchscreen's own bit.
        assertTrue(AppUtils.isFromSource(event, InputDevice.SOURCE_CLASS_POINTER))
        assertFalse(AppUtils.isFromSource(event, InputDevice.SOURCE_TOUCHSCREEN))

        val owner = object : RegistryOwner {}
        // The owner is stored as the view's tag under the saved-state owner id.
        AppUtils.setSavedStateRegistryOwner(view, owner)
        assertSame(owner, view.getTag(R.id.view_tree_saved_state_registry_owner))
    }

    /**
     * Only a span of the same class over the same range is replaced; a StyleSpan shifted to 1-3
     * and a colour span over 0-2 both survive.
     */
    @Test
    fun setSpanReplacingReplacesOnlySameClassAndRange() {
        val text = SpannableString("hello")
        val color = ForegroundColorSpan(0)
        val shifted = StyleSpan(Typeface.BOLD)
        text.setSpan(color, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(shifted, 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // No StyleSpan covers exactly 0-2 yet, so this bold span is simply added.
        text.setSpanReplacing(StyleSpan(Typeface.BOLD), 0, 2)
        val italic = StyleSpan(Typeface.ITALIC)
        // The italic span replaces that bold span, because it has the same class and the same
        // range.
        text.setSpanReplacing(italic, 0, 2)
        val styles = text.getSpans(0, 5, StyleSpan::class.java).toSet()
        assertEquals(setOf(italic, shifted), styles)
        assertEquals(listOf(color), text.getSpans(0, 5, ForegroundColorSpan::class.java).toList())
    }

    @Test
    fun bytes() {
        val a = byteArrayOf(1, 2, 3)
        assertTrue(AppUtils.constantTimeEquals(a, a.copyOf()))
        assertFalse(AppUtils.constantTimeEquals(a, byteArrayOf(1, 2, 4)))
        // Arrays of different lengths compare false in either order, and so does a null.
        assertFalse(AppUtils.constantTimeEquals(a, byteArrayOf(1, 2)))
        assertFalse(AppUtils.constantTimeEquals(byteArrayOf(1, 2), a))
        assertFalse(AppUtils.constantTimeEquals(null, a))
        assertNull(AppUtils.copyOrNull(null))
        val copy = AppUtils.copyOrNull(a)!!
        assertArrayEquals(a, copy)
        // copyOrNull returns a new array with equal contents.
        assertFalse(a === copy)
    }

    @Test
    fun getUninterruptiblyWaitsThroughInterrupts() {
        val future = CompletableFuture<String>()
        Thread { Thread.sleep(200); future.complete("done") }.start()
        // The thread is interrupted before the wait starts, and the wait must still run until the
        // future completes.
        Thread.currentThread().interrupt()
        assertEquals("done", AppUtils.getUninterruptibly(future))
        // The interrupt is restored after the wait; Thread.interrupted both checks it and clears
        // it, so it does not leak into later tests.
        assertTrue(Thread.interrupted())
        val failed = CompletableFuture.failedFuture<String>(IOException("x"))
        // A failed future still throws ExecutionException, wrapping the original cause.
        assertTrue(assertThrows(ExecutionException::class.java) { AppUtils.getUninterruptibly(failed) }.cause is IOException)
    }

    @Test
    fun rootCause() {
        val root = IllegalStateException()
        // getCause is followed to the innermost throwable, and a throwable with no cause is its
        // own root.
        assertSame(root, AppUtils.getRootCause(RuntimeException(IOException(root))))
        assertSame(root, AppUtils.getRootCause(root))
        assertEquals("Cannot unwrap null throwable", message(IllegalArgumentException::class.java) { AppUtils.getRootCause(null) })
    }

    @Test
    fun combineFollowsSources() {
        val a = LiveValue()
        val b = LiveValue()
        // The combined value follows both sources and lists their latest values.
        val combined = AppUtils.INSTANCE.combine(a, b)
        // Nothing is set until a source gets a value.
        assertFalse(combined.hasValue)
        a.value = 1
        // Any source's set gives a list of both current values, with null for a source that has
        // not been set.
        assertEquals(listOf(1, null), combined.value)
        b.value = 2
        assertEquals(listOf(1, 2), combined.value)
        a.value = 3
        assertEquals(listOf(3, 2), combined.value)
    }

    @Test
    fun lifecycleStartsAddedListener() {
        var started = 0
        val listener = object : LifecycleListener {
            override fun onStart() {
                started++
            }

            override fun onStop() {}

            override fun onDestroy() {}
        }
        val lifecycle: Lifecycle = AppUtils.INSTANCE
        lifecycle.addListener(listener)
        // Adding a listener starts it at once.
        assertEquals(1, started)
        lifecycle.removeListener(listener)
        AppUtils.INSTANCE.b()
        // After the listener is removed, the count stays 1 through the call to b().
        assertEquals(1, started)
    }

    @Test
    fun insetsPassThrough() {
        val insets = InsetsState(null)
        // The insets come back as the same instance, whatever the padding.
        assertSame(insets, AppUtils(false, app.resources.configuration).onApplyInsets(insets, PaddingState(1, 2, 3, 4)))
    }

    /**
     * A primitive class maps to its wrapper class, void to Void, and a reference class to itself.
     */
    @Test
    fun boxedClass() {
        for (type in listOf(Boolean::class, Char::class, Byte::class, Short::class, Int::class, Float::class, Long::class, Double::class)) {
            assertEquals(type.javaObjectType, ClassRef(type.javaPrimitiveType!!).getBoxedClass())
        }
        assertEquals(Void::class.java, ClassRef(Void.TYPE).getBoxedClass())
        assertEquals(String::class.java, ClassRef(String::class.java).getBoxedClass())
    }
}
