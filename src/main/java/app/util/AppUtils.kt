/*
 * Gathers static helpers in a companion object. They cover argument and state checks that throw
 * ValidationError, IllegalArgumentException, IllegalStateException or IndexOutOfBoundsException;
 * in-place filtering and array conversion for collections; and a packed hash table built from
 * createTable, getPackedValue, setPackedValue and findInHashTable. Media helpers build playback
 * sources and codec strings, and a set of typed reads cover Prefs keys. Some helpers share state:
 * downloadToLocal reads the mutable siteId, setSubtitleConfig writes the "subtitle" key that
 * getSubtitleSize reads, and findInHashTable expects a table made by createTable. The instance,
 * reachable through INSTANCE, implements three listener interfaces by passing values through or
 * doing nothing.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Configuration
import android.net.Uri
import android.os.Environment
import android.text.InputType
import android.text.Spannable
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.EditText
import androidx.lifecycle.CombinedLiveValue
import classref.ClassRef
import collect.BuilderSet
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import com.bumptech.glide.manager.h_2
import com.github.tvbox.gongjin.R
import com.google.common.base.Strings
import compat.ContextHelper
import core.Failure
import core.LazyValue
import core.LockedLazy
import corner.Corner
import elevation.ElevationOverlay
import filter.Filter
import insets.InsetsListener
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.Collections
import java.util.NoSuchElementException
import java.util.Random
import java.util.RandomAccess
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import json.JsonEncoder
import kotlin.math.abs
import kotlin.math.hypot
import live.LiveValue
import media.M3u8Detector
import net.HttpClient
import notification.NotificationHelper
import padding.PaddingState
import prefs.Prefs
import savedstate.RegistryOwner
import server.Server
import shape.CutCorner
import shape.EdgeShape
import shape.ElevatedDrawable
import shape.RoundCorner
import source.SourceFactory
import text.Formats
import ttml.SubtitleStyle
import tv.danmaku.ijk.media.player.MediaSource
import typeref.TypeRef
import validate.ValidationError
import viewcompat.ViewHelper
import windowinsets.InsetsState

class AppUtils() : h_2, Lifecycle, InsetsListener {

    /**
     * Delegates to the no-arg constructor and ignores both arguments.
     */
    constructor(flag: Boolean, configuration: Configuration) : this()

    companion object {
        // Read by downloadToLocal to build the remote path when the given path does not start with
        // "http", so it must be set before such calls.
        @JvmField
        var siteId: String? = null
        @JvmField
        var defaultPort: Int = 9978
        // Compared byte for byte by hasStartCode.
        @JvmField
        val START_CODE: ByteArray = byteArrayOf(0, 0, 0, 1)
        // Indexed directly by the profile argument of buildHevcCodec, so only profiles 0 through 3
        // are valid and any other value throws ArrayIndexOutOfBoundsException.
        @JvmField
        val PROFILE_PREFIXES: Array<String?> = arrayOf<String?>("", "A", "B", "C")
        @JvmField
        val INSTANCE = AppUtils()
        // Shared zero-length result of toObjectArray; being empty, it can be handed to every
        // caller.
        @JvmField
        val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)
        // Each attribute array lists framework android.R.attr ids followed by the app's own R.attr
        // ids, many with matching names. If an array is passed to obtainStyledAttributes, results
        // are indexed by position, so inserting or reordering entries shifts every index after it.
        @JvmField
        val CHECK_BOX_ATTRS = intArrayOf(
            android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, R.attr.disableDependentsState,
            R.attr.summaryOff, R.attr.summaryOn
        )
        @JvmField
        val DIALOG_ATTRS = intArrayOf(
            android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon,
            android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout,
            R.attr.dialogIcon, R.attr.dialogLayout,
            R.attr.dialogMessage, R.attr.dialogTitle,
            R.attr.negativeButtonText, R.attr.positiveButtonText
        )
        @JvmField
        val EDIT_TEXT_ATTRS = intArrayOf(R.attr.useSimpleSummaryProvider)
        @JvmField
        val LIST_ATTRS = intArrayOf(
            android.R.attr.entries, android.R.attr.entryValues,
            R.attr.entries, R.attr.entryValues,
            R.attr.useSimpleSummaryProvider
        )
        @JvmField
        val MULTI_SELECT_LIST_ATTRS = intArrayOf(
            android.R.attr.entries, android.R.attr.entryValues,
            R.attr.entries, R.attr.entryValues
        )
        @JvmField
        val PREFERENCE_ATTRS = intArrayOf(
            android.R.attr.icon, android.R.attr.persistent, android.R.attr.enabled,
            android.R.attr.layout, android.R.attr.title, android.R.attr.selectable, android.R.attr.key,
            android.R.attr.summary, android.R.attr.order, android.R.attr.widgetLayout, android.R.attr.dependency,
            android.R.attr.defaultValue, android.R.attr.shouldDisableView, android.R.attr.fragment,
            android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved,
            R.attr.allowDividerAbove, R.attr.allowDividerBelow,
            R.attr.defaultValue, R.attr.dependency,
            R.attr.enableCopying, R.attr.enabled,
            R.attr.fragment, R.attr.icon,
            R.attr.iconSpaceReserved, R.attr.isPreferenceVisible,
            R.attr.key, R.attr.layout,
            R.attr.order, R.attr.persistent,
            R.attr.selectable, R.attr.shouldDisableView,
            R.attr.singleLineTitle, R.attr.summary,
            R.attr.title, R.attr.widgetLayout
        )
        @JvmField
        val PREFERENCE_GROUP_ATTRS = intArrayOf(
            android.R.attr.orderingFromXml,
            R.attr.initialExpandedChildrenCount,
            R.attr.orderingFromXml
        )
        @JvmField
        val IMAGE_VIEW_ATTRS = intArrayOf(
            android.R.attr.maxWidth, android.R.attr.maxHeight,
            R.attr.maxHeight, R.attr.maxWidth
        )
        @JvmField
        val SEEK_BAR_ATTRS = intArrayOf(
            android.R.attr.layout, android.R.attr.max,
            R.attr.adjustable, R.attr.min,
            R.attr.seekBarIncrement, R.attr.showSeekBarValue,
            R.attr.updatesContinuously
        )
        @JvmField
        val SWITCH_ATTRS = intArrayOf(
            android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            R.attr.disableDependentsState, R.attr.summaryOff,
            R.attr.summaryOn, R.attr.switchTextOff,
            R.attr.switchTextOn
        )
        @JvmField
        val SWITCH_COMPAT_ATTRS = intArrayOf(
            android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            R.attr.disableDependentsState, R.attr.summaryOff,
            R.attr.summaryOn, R.attr.switchTextOff,
            R.attr.switchTextOn
        )

        // 0 gives RoundCorner, 1 gives CutCorner, and any other value, negatives included, falls
        // back to RoundCorner; each call returns a new instance.
        @JvmStatic
        fun newStrategy(i: Int): Corner {
            return when (i) {
                0 -> RoundCorner()
                1 -> CutCorner()
                else -> RoundCorner()
            }
        }

        // Removes every element the filter accepts and reports whether anything was removed.
        // RandomAccess lists are compacted in place: kept elements slide down to the write
        // position, then the tail is cleared with one subList call instead of repeated removeAt
        // shifts. Other iterables use Iterator.remove. Example: [a, X, b, X] with X matching ends
        // with read 4 and write 2, so the list becomes [a, b] and the result is true.
        @JvmStatic
        fun removeAllMatching(iterable: MutableIterable<Any?>, filter: Filter): Boolean {
            var modified = false
            if (iterable is RandomAccess && iterable is MutableList<Any?>) {
                var read = 0
                var write = 0
                while (read < iterable.size) {
                    val element = iterable.get(read)
                    if (!filter.apply(element)) {
                        // A copy is needed only once a gap exists; until the first match, read
                        // equals write and the element is already in place.
                        if (read > write) {
                            try {
                                iterable.set(write, element)
                            } catch (e: UnsupportedOperationException) {
                                // If set is unsupported or rejects the element,
                                // removeMatchesAround finishes the work with removeAt. The result
                                // is true because read exceeding write means a match was already
                                // seen.
                                removeMatchesAround(iterable, filter, write, read)
                                return true
                            } catch (e: IllegalArgumentException) {
                                removeMatchesAround(iterable, filter, write, read)
                                return true
                            }
                        }
                        write++
                    }
                    ++read
                }
                // Slots from write onward hold either matched elements or stale duplicates of
                // elements already moved down.
                iterable.subList(write, iterable.size).clear()
                // At this point read equals the original size, so unequal counts mean at least one
                // element was removed.
                modified = read != write
            } else {
                val iterator = iterable.iterator()
                while (iterator.hasNext()) {
                    if (filter.apply(iterator.next())) {
                        iterator.remove()
                        modified = true
                    }
                }
            }
            return modified
        }

        // Works only when the drawable's overlay is enabled. It sums getElevation over every View
        // ancestor, stopping at the first parent that is not a View, and stores the total as
        // parentElevation. updateZ runs only when that total changed, so repeated calls on an
        // unchanged hierarchy skip it.
        @JvmStatic
        fun updateOffsetFromParents(view: View, drawable: ElevatedDrawable) {
            val overlay: ElevationOverlay? = drawable.state.overlay
            if (overlay != null && overlay.enabled) {
                var offset = 0.0f
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    offset += ViewHelper.Api21.getElevation(parent)
                    parent = parent.parent
                }
                val state = drawable.state
                if (state.parentElevation != offset) {
                    state.parentElevation = offset
                    drawable.updateZ()
                }
            }
        }

        // Lists are read by index, and an empty list throws NoSuchElementException explicitly.
        // Other iterables are walked to the end; when one is empty, the first next() throws
        // NoSuchElementException under the Iterator contract.
        @JvmStatic
        fun getLast(iterable: Iterable<Any?>): Any? {
            if (iterable is List<Any?>) {
                if (iterable.isEmpty()) {
                    throw NoSuchElementException()
                } else {
                    return iterable[iterable.size - 1]
                }
            } else {
                val iterator = iterable.iterator()
                while (true) {
                    val last: Any? = iterator.next()
                    if (!iterator.hasNext()) {
                        return last
                    }
                }
            }
        }

        // Resolves a local file for path and returns its absolute path, or an empty result if any
        // exception occurs. When a file of the same name exists in the public Downloads directory,
        // it is passed to g_2.copy together with the local file before any network access.
        @JvmStatic
        fun downloadToLocal(path: String): String {
            return try {
                var url = path
                val file = com.bumptech.glide.g_2.localFile(url)
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val newFile = File(dir, file.name)
                if (newFile.exists()) {
                    com.bumptech.glide.g_2.copy(newFile, file)
                }
                // Non-http inputs become a remote address from siteId and the file name. Example:
                // siteId "abc" and file name "x.jar" give buildUrl("so/abc", "x.jar"), which ends
                // in "/so/abc/x.jar".
                if (!url.startsWith("http")){
                    url = AppUtils.buildUrl( "so/"+ siteId, file.name )
                }
                // Any length under 300 bytes triggers a fetch, including a missing file, whose
                // File.length() is 0. The whole response body is read into memory before writing.
                if (file.length() < 300) {
                    com.bumptech.glide.g_2.writeBytes(file, HttpClient.newCall(url).execute().body()!!.bytes())
                }
                file.absolutePath
            } catch (e: Exception) {
                ""
            }
        }

        // A URL counts as a playlist when M3u8Detector returns at least one entry. Encoding the
        // whole URL into the url parameter keeps its own "?" and "&" from being read as parameters
        // of the server address. The headers reach the data source factory whether or not the URL
        // was rewritten.
        @JvmStatic
        fun createMediaSource(headers: Map<String, String>, url: String): MediaSource {
            val uri = Uri.parse(url)
            val m3u8: Boolean = M3u8Detector.detect(uri).size > 0
            // Playlists go through the local server's m3u8 endpoint
            val uri2 = if (m3u8) Uri.parse(Server.Loader.INSTANCE.getAddress(false) + "/m3u8?url=" + URLEncoder.encode(uri.toString())) else uri
            val dataSourceFactory = SourceFactory.forHeaders(headers)
            return MediaSource(dataSourceFactory, uri2)
        }

        @JvmStatic
        fun isAvailable(context: Context): Boolean {
            return NotificationHelper(context).areNotificationsEnabled()
        }

        // The argument must be a BuilderSet, otherwise the cast throws ClassCastException.
        // checkMutable runs before the backing store is marked read-only, and the same object is
        // returned rather than a copy.
        @JvmStatic
        fun freezeSet(set: MutableSet<Any?>): Set<Any?> {
            val builderSet = set as BuilderSet
            val backing = builderSet.backing
            backing.checkMutable()
            backing.readOnly = true
            return builderSet
        }

        // Valid element indices run from 0 up to but not including size; the index is returned for
        // chaining. Example: index 5 with size 3 gives "index (5) must be less than size (3)", and
        // index -1 gives "index (-1) must not be negative". A negative size with a non-negative
        // index throws IllegalArgumentException instead.
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int): Int {
            if (index >= 0 && index < size) {
                return index
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = Strings.lenientFormat("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        // Accepts 0 <= start <= end <= size. The message names a bad start first, then a bad end,
        // and otherwise reports the ordering. Example: start 3, end 1, size 5 gives "end index (1)
        // must not be less than start index (3)"; start 2, end 7, size 5 gives the end-index
        // message from badPositionMessage.
        @JvmStatic
        fun checkRangeBounds(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start < 0 || start > size) badPositionMessage(start, size, "start index")
                    else if (end < 0 || end > size) badPositionMessage(end, size, "end index")
                    else Strings.lenientFormat(
                        "end index (%s) must not be less than start index (%s)",
                        end,
                        start
                    )
                )
            }
        }

        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            // Only the upper bound is checked, so a negative toIndex passes.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        // Fraction 0 gives start and 1 gives end; values outside 0..1 extrapolate. Example: start
        // 10, end 20, fraction 0.25 gives 5 + 7.5 = 12.5.
        @JvmStatic
        fun lerp(start: Float, end: Float, fraction: Float): Float {
            return fraction * end + (1.0f - fraction) * start
        }

        @JvmStatic
        fun notEmpty(string: String?) {
            // Only length is tested, so null and "" fail while a whitespace-only string passes.
            if (string == null || string.length == 0) {
                throw ValidationError("String must not be empty")
            }
        }

        @JvmStatic
        fun notEmpty(string: String?, msg: String?) {
            if (string == null || string.length == 0) {
                throw ValidationError(msg)
            }
        }

        @JvmStatic
        fun createEdge(): EdgeShape {
            return EdgeShape(0)
        }

        @JvmStatic
        fun notNull(obj: Any?) {
            if (obj == null) {
                throw ValidationError("Object must not be null")
            }
        }

        // Returned as Any so a failure can share a slot with a success value; throwIfFailure
        // unwraps it again.
        @JvmStatic
        fun createFailure(exception: Throwable): Any {
            return Failure(exception)
        }

        // Adds a no-op animator spanning the longest child so the set lasts that long
        @JvmStatic
        fun playTogether(set: AnimatorSet, animators: MutableList<Animator>) {
            // The caller's list is changed: the spacer is inserted at index 0 and stays there.
            // Example: one animator of 300 ms with a 100 ms delay and one of 250 ms with no delay
            // give a spacer of 400 ms.
            val size = animators.size
            var totalDuration = 0L
            for (i in 0 until size) {
                val animator = animators[i]
                totalDuration = maxOf(totalDuration, animator.duration + animator.startDelay)
            }
            val spacer: Animator = ValueAnimator.ofInt(0, 0)
            spacer.setDuration(totalDuration)
            animators.add(0, spacer)
            set.playTogether(animators)
        }

        // Bucket counts must be powers of two from 2 to 2^30. The element type is the narrowest
        // one whose unsigned values getPackedValue can read back: bytes up to 256 buckets, shorts
        // up to 65536, ints above that. Example: 512 gives ShortArray(512), and 3 fails because
        // highestOneBit(3) is 2. Every slot starts at 0, which findInHashTable reads as an empty
        // bucket.
        @JvmStatic
        fun createTable(buckets: Int): Any {
            if (buckets < 2 || buckets > 1073741824 || Integer.highestOneBit(buckets) != buckets) {
                throw IllegalArgumentException("must be power of 2 between 2^1 and 2^30: $buckets")
            }
            if (buckets <= 256) {
                return ByteArray(buckets)
            }
            if (buckets <= 65536) {
                return ShortArray(buckets)
            }
            return IntArray(buckets)
        }

        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // Computes the Euclidean distance with hypot in double precision, then narrows it to
            // Float.
            return hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        @JvmStatic
        fun setSubtitleConfig(subtitle: Int) {
            // getSubtitleSize reads this key back and raises any value below 14 to 14.
            Prefs.put("subtitle", subtitle)
        }

        // Unlinks the entry matching key (and value, if given) from its bucket chain; returns its index or -1
        @JvmStatic
        inline fun findInHashTable(
            key: Any?,
            value: Any?,
            mask: Int,
            table: Any,
            entries: IntArray,
            keys: Array<Any?>,
            values: Array<Any?>?
        ): Int {
            // Bucket slots, and the bits of each entries value that fall under mask, hold an entry
            // index plus one, with 0 ending a chain. The bits above mask in an entry hold its
            // key's hash prefix, which is compared before equals is called. Example with mask 7:
            // hash 0x2B starts at bucket 3 and needs prefix 0x28.
            val hash = com.bumptech.glide.g_2.smearedHash(key)
            val tableIndex = hash and mask
            var next = getPackedValue(table, tableIndex)
            if (next == 0) {
                return -1
            }
            val hashPrefixMask = mask.inv()
            val hashPrefix = hash and hashPrefixMask
            var lastEntryIndex = -1
            while (true) {
                // Converts the one-based link to an index into entries, keys and values.
                val entryIndex = next - 1
                val entry = entries[entryIndex]
                // A null values array means the match is on key alone.
                if ((entry and hashPrefixMask) == hashPrefix && equalsNullable(key, keys[entryIndex])
                    && (values == null || equalsNullable(value, values[entryIndex]))
                ) {
                    val newNext = entry and mask
                    // Unlinking the head rewrites the bucket slot; unlinking a later entry
                    // rewrites only its predecessor's low bits and keeps that predecessor's hash
                    // prefix. The removed entry's own slots are not cleared here.
                    if (lastEntryIndex == -1) {
                        setPackedValue(table, tableIndex, newNext)
                    } else {
                        entries[lastEntryIndex] = (newNext and mask) or (entries[lastEntryIndex] and hashPrefixMask)
                    }
                    return entryIndex
                }
                next = entry and mask
                if (next == 0) {
                    return -1
                }
                lastEntryIndex = entryIndex
            }
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun equalsNullable(a: Any?, b: Any?): Boolean = a === b || a != null && a == b

        // Only ASCII letters are folded; every other character must match exactly. The same
        // reference returns true at once, and a length mismatch returns false before any character
        // is read.
        @JvmStatic
        fun equalsIgnoreAsciiCase(leftString: CharSequence, rightString: CharSequence): Boolean {
            val leftStringLength = leftString.length
            if (leftString === rightString) {
                return true
            } else if (leftStringLength != rightString.length) {
                return false
            } else {
                var i = 0
                while (true) {
                    if (i < leftStringLength) {
                        val leftChar = leftString[i]
                        val rightChar = rightString[i]
                        if (leftChar == rightChar) {
                            ++i
                            continue
                        }

                        // OR-ing 32 maps 'A'..'Z' onto 'a'..'z', so the delta falls in 0..25 only
                        // for ASCII letters. Example: 'Q' (81) and 'q' (113) both give 16, while
                        // '[' (91) becomes 123 with delta 26 and is rejected rather than matched
                        // with '{'.
                        val leftCharDelta = (leftChar.code or 32) - 97
                        if (leftCharDelta !in 0..25 || leftCharDelta != (rightChar.code or 32) - 97) {
                            return false
                        }
                        ++i
                        continue
                    }

                    return true
                }
            }
        }

        // Chains the styles named by nodes in array order, and names missing from the map are
        // passed to chain as null. With no own style, null nodes give null, one node returns the
        // map's style object itself, several nodes build a fresh SubtitleStyle, and an empty array
        // gives null. With an own style, that object is chained in place and returned.
        @JvmStatic
        fun mergeNodes(
            style: SubtitleStyle?,
            nodes: Array<String>?,
            styles: Map<String?, SubtitleStyle?>
        ): SubtitleStyle? {
            if (style == null) {
                if (nodes == null) {
                    return null
                }
                if (nodes.size == 1) return styles[nodes[0]]
                else if (nodes.size > 1) {
                    val merged = SubtitleStyle()
                    for (node in nodes) {
                        merged.chain(styles[node])
                    }
                    return merged
                }
            } else if (nodes != null && nodes.size == 1) {
                return style.also { it.chain(styles[nodes[0]]) }
            } else if (nodes != null && nodes.size > 1) {
                for (node in nodes) style.chain(styles[node])
            }
            return style
        }

        @JvmStatic
        fun fail(msg: String?) {
            throw ValidationError(msg)
        }


        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun setSavedStateRegistryOwner(view: View, owner: RegistryOwner) {
            // Any later lookup by the same tag id on this view sees owner.
            view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }

        @JvmStatic
        @Suppress("SpellCheckingInspection")
        fun randomString(len: Int, random: Random): String {
            val charPool = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "-_")
            val sb = StringBuilder(len)
            for (i in 0 until len) {
                sb.append(charPool[random.nextInt(charPool.length)])
            }

            return sb.toString()
        }

        @JvmStatic
        fun singletonSet(element: Any?): Set<Any?> {
            // The returned set is immutable; add or remove throws UnsupportedOperationException.
            return Collections.singleton(element)
        }

        @JvmStatic
        fun getDecodeMode(): Int {
            return Prefs.getInt("decode", 1)
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun refreshBackground(view: View) {
            // Only ElevatedDrawable backgrounds are refreshed; any other background is left alone.
            val background = view.background
            if (background is ElevatedDrawable) {
                updateOffsetFromParents(view, background)
            }
        }

        @JvmStatic
        inline fun firstOrDefault(iterable: Iterable<Any?>, default: Any?): Any? {
            // The first element is returned even when it is null; the default is used only for an
            // empty iterable.
            val it = iterable.iterator()
            return if (it.hasNext()) it.next() else default
        }

        @JvmStatic
        inline fun getFlag(): Int {
            return Prefs.getInt("flag", 0)
        }

        // Fallback for removeAllMatching after set failed, with start as its write index and end
        // as its read index. Elements after end are tested and removed from the back, so lower
        // indices stay valid. Indices start through end - 1 are then removed unconditionally,
        // because they hold only matches or elements already copied below start. The element at
        // end is kept.
        @JvmStatic
        fun removeMatchesAround(list: MutableList<Any?>, filter: Filter, start: Int, end: Int) {
            for(i in list.size - 1 downTo end + 1) {
                if (filter.apply(list[i])) {
                    list.removeAt(i)
                }
            }

            for(i in end - 1 downTo start) {
                list.removeAt(i)
            }

        }

        @JvmStatic
        fun getHttpMode(): Int {
            return Prefs.getInt("exo_http", 1)
        }

        @JvmStatic
        fun toJson(value: Any?): String {
            // A fresh encoder is used per call, so calls share no state.
            val encoder = JsonEncoder()
            encoder.write(value)
            return encoder.build()
        }

        // The cast to ClassRef must succeed. Primitive classes map to their wrapper types and void
        // maps to Void; non-primitive classes are returned unchanged.
        @JvmStatic
        inline fun TypeRef.getBoxedClass(): Class<*> = (this as ClassRef).getJClass().let { if (it.isPrimitive) when (it.name) {
            "boolean" -> Boolean::class.javaObjectType
            "void" -> Void::class.java
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            else -> it
        } else it }

        // The table's runtime type, as chosen by createTable, selects the branch. Bytes and shorts
        // are read unsigned, so a byte table yields 0..255 and a short table 0..65535.
        @JvmStatic
        inline fun getPackedValue(table: Any, index: Int): Int = when (table) {
            is ByteArray -> table[index].toInt() and 255
            is ShortArray -> table[index].toInt() and '\uffff'.code
            else -> (table as IntArray)[index]
        }

        // Narrowing truncates, and getPackedValue reverses it: storing 200 in a byte table keeps
        // -56 as a byte, which reads back as 200.
        @JvmStatic
        inline fun setPackedValue(table: Any, index: Int, value: Int) {
            when (table) {
                is ByteArray -> table[index] = value.toByte()
                is ShortArray -> table[index] = value.toShort()
                else -> (table as IntArray)[index] = value
            }

        }

        @JvmStatic
        inline fun getQuality(): Int {
            return Prefs.getInt("quality", 2)
        }

        @JvmStatic
        fun getPlayerType(): Int {
            return Prefs.getInt("player", 2)
        }

        @JvmStatic
        fun throwIfFailure(result: Any?) {
            // Rethrows the exception wrapped by createFailure; any other value, null included,
            // passes through.
            if (result is Failure) {
                throw result.exception
            }
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun getProxyUrl(): String? {
            return Prefs.getString("proxy")
        }

        // The size gives the first allocation, but the iterator decides the real count. If it
        // yields fewer elements, a trimmed copy is returned; if it yields more, the array grows by
        // half. Example: a full array of 10 grows to (31 ushr 1) = 15. An empty collection gets
        // the shared EMPTY_ARRAY.
        @JvmStatic
        inline fun toObjectArray(collection: Collection<Any?>): Array<Any?> {
            val size = collection.size
            if (size == 0) return EMPTY_ARRAY
            val i = collection.iterator()
            if (!i.hasNext()) return EMPTY_ARRAY
            var r: Array<Any?> = arrayOfNulls(size)
            var count = 0
            while (true) {
                r[count++] = i.next()
                if (count >= r.size) {
                    // An array filled exactly when the iterator ends is returned without copying.
                    if (!i.hasNext()) return r
                    // Grow by half; cap near Int.MAX_VALUE when that overflows
                    var newSize = (count * 3 + 1) ushr 1
                    if (newSize <= count) {
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    r = r.copyOf(newSize)
                } else {
                    if (!i.hasNext()) return r.copyOf(count)
                }
            }
        }


        // Works like Collection.toArray(T[]). When t is large enough it is reused, with a null
        // written just after the last element if room remains; otherwise a new array of t's
        // component type is created by reflection. Example: 2 elements into a t of size 5 fill
        // t[0] and t[1], set t[2] to null and return t. An empty collection only nulls t[0] when t
        // has a slot.
        @JvmStatic
        fun toTypedArray(collection: Collection<Any?>, t: Array<Any?>): Array<Any?> {
            val size = collection.size
            val array = if (size == 0) {
                if (t.size > 0) {
                    t[0] = null
                }
                t
            } else {
                val i = collection.iterator()
                if (!i.hasNext()) {
                    if (t.size > 0) {
                        t[0] = null
                    }
                    t
                } else {
                    var r = if (size <= t.size) t else java.lang.reflect.Array.newInstance(t::class.java.componentType, size) as Array<Any?>
                    var count = 0
                    while (true) {
                        r[count++] = i.next()
                        if (count >= r.size) {
                            if (!i.hasNext()) {
                                break
                            }
                            // Growth and overflow capping follow the same rule as toObjectArray.
                            var newSize = (count * 3 + 1) ushr 1
                            if (newSize <= count) {
                                if (count >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                                newSize = 2147483645
                            }
                            r = r.copyOf(newSize)
                        } else {
                            if (!i.hasNext()) {
                                if (r === t) {
                                    t[count] = null
                                    return t
                                }

                                // A newly allocated array that ends up only partly filled is
                                // trimmed to count.
                                return r.copyOf(count)
                            }
                        }
                    }
                    r
                }
            }
            return array
        }

        // Returns the same String instance when no 'A'..'Z' occurs. Otherwise it copies once, at
        // the first uppercase character, and flips bit 5 on each ASCII uppercase letter from there
        // on; for example, 'M' (77) xor 32 gives 109, 'm'. Non-ASCII letters are left unchanged.
        @JvmStatic
        fun toLowerAscii(string: String): String {
            val length = string.length

            for (i in 0 until length) {
                val c = string[i]
                if (c in 'A'..'Z') {
                    val charArray = string.toCharArray()

                    for (j in i until length) {
                        val d = charArray[j]
                        if (d in 'A'..'Z') {
                            charArray[j] = (d.code xor 32).toChar()
                        }
                    }

                    return String(charArray)
                }
            }

            return string
        }

        @JvmStatic
        inline fun getRenderType(): Int {
            return Prefs.getInt("render", 0)
        }

        @JvmStatic
        inline fun getResetMode(): Int {
            return Prefs.getInt("reset", 0)
        }

        // Mirrors toLowerAscii for 'a'..'z'; for example, 'm' (109) xor 32 gives 77, 'M'.
        @JvmStatic
        fun toUpperAscii(string: String): String {
            val length = string.length

            for (i in 0 until length) {
                val c = string[i]
                if (c in 'a'..'z') {
                    val charArray = string.toCharArray()

                    for (j in i until length) {
                        val d = charArray[j]
                        if (d in 'a'..'z') {
                            charArray[j] = (d.code xor 32).toChar()
                        }
                    }

                    return String(charArray)
                }
            }

            return string
        }


        @JvmStatic
        inline fun getScaleMode(): Int {
            return Prefs.getInt("scale", 0)
        }

        // Follows cause links until one is null and returns the last non-null throwable, so a
        // throwable with no cause is its own root.
        @JvmStatic
        fun getRootCause(t: Throwable?): Throwable? {
            if (t == null) {
                throw IllegalArgumentException("Cannot unwrap null throwable")
            } else {
                var root: Throwable = t
                var current: Throwable? = t
                while (current != null) {
                    root = current
                    current = current.cause
                }
                return root
            }
        }

        @JvmStatic
        fun getSiteMode(): Int {
            return Prefs.getInt("site_mode", 0)
        }

        @JvmStatic
        fun getSizeMode(): Int {
            return Prefs.getInt("size", 2)
        }

        // Existing spans of the same class over exactly this range are removed before span is
        // added with SPAN_EXCLUSIVE_EXCLUSIVE, so repeated calls over one range do not pile up
        // spans.
        @JvmStatic
        inline fun Spannable.setSpanReplacing(span: Any, start: Int, end: Int) {
            this.getSpans(start, end, span.javaClass).forEach {
                // Only spans of the same class over exactly this range with these flags are
                // replaced, and others stay.
                if (this.getSpanStart(it) == start && this.getSpanEnd(it) == end && this.getSpanFlags(it) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                    this.removeSpan(it)
                }
            }
            this.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        @JvmStatic
        inline fun getSubtitleSize(): Int {
            // The floor applies to stored values as well: a stored 12 reads as 14, while a stored
            // 20 reads as 20.
            return maxOf(Prefs.getInt("subtitle", 16), 14)
        }

        // transform takes precedence, even for null elements. Next, null and CharSequence values
        // go through append(CharSequence), which writes the four characters "null" for null; a
        // Char uses append(char), and anything else is appended via toString.
        @JvmStatic
        @Throws(IOException::class)
        fun Appendable.appendElement(element: Any?, transform: ((Any?) -> CharSequence?)?) {
            when {
                transform != null -> append(transform.invoke(element))
                element == null || element is CharSequence -> append(element as CharSequence?)
                element is Char -> append(element)
                else -> append(element.toString())
            }
        }

        @JvmStatic
        inline fun getUserAgent(): String {
            return Prefs.getString("ua")
        }

        // Retries get after each interrupt instead of giving up, and restores the thread's
        // interrupt flag in finally, so callers still see it whether get returns or throws
        // ExecutionException.
        @JvmStatic
        @Throws(ExecutionException::class)
        fun getUninterruptibly(future: Future<*>): Any? {
            var interrupted = false
            try {
                while (true) {
                    try {
                        return future.get()
                    } catch (e: InterruptedException) {
                        interrupted = true
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        }

        // Joins a fixed base, path and arg with single slashes and applies no encoding.
        @JvmStatic
        fun buildUrl(path: String, arg: String): String {
            return  "https://files.example/" + path + "/" + arg

        }

        @JvmStatic
        fun getWallMode(): Int {
            return Prefs.getInt("wall", 1)
        }

        // A negative index is reported before size is examined; a negative size then throws
        // IllegalArgumentException instead of producing a message. Example with desc "start
        // index": -2 gives "start index (-2) must not be negative", and 8 with size 5 gives "start
        // index (8) must not be greater than size (5)".
        @JvmStatic
        fun badPositionMessage(index: Int, size: Int, desc: String): String {
            return if (index < 0) {
                Strings.lenientFormat("%s (%s) must not be negative", desc, index)
            } else if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            } else {
                Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
            }
        }

        @JvmStatic
        fun floatHashCode(floatVal: Float): Int {
            return floatVal.hashCode()
        }

        // Folds the high 32 bits into the low ones by XOR before truncating. Example:
        // 0x1_0000_0001 xor 1 is 0x1_0000_0000, which truncates to 0.
        @JvmStatic
        fun longHashCode(longVal: Long): Int {
            return (longVal xor longVal.ushr(32)).toInt()
        }

        @JvmStatic
        inline fun isAcrossEnabled(): Boolean {
            return Prefs.getBoolean("across", true)
        }

        // Each field becomes at least two uppercase hex digits. Example: profile 100, flags 0,
        // level 31 give "avc1.64001F".
        @JvmStatic
        fun buildAvcCodec(profile: Int, compatibleFlags: Int, level: Int): String {
            return String.format("avc1.%02X%02X%02X", profile, compatibleFlags, level)
        }

        @JvmStatic
        inline fun isBackupAutoEnabled(): Boolean {
            return Prefs.getBoolean("backup_auto", false)
        }

        // The prefix comes from PROFILE_PREFIXES[profile], and profileSpace picks 'H' or 'L'
        // before the level. Example: profile 1, compatibilityFlags 1, tier 6, profileSpace true,
        // level 93 start the string as "hvc1.A1.6.H93".
        @JvmStatic
        inline fun buildHevcCodec(profile: Int, profileSpace: Boolean, compatibilityFlags: Int, tier: Int, constraintBytes: IntArray, level: Int): String {
            val sb = StringBuilder(Formats.formatInvariant("hvc1.%s%d.%X.%c%d", PROFILE_PREFIXES[profile], compatibilityFlags, tier, (if (profileSpace) 'H' else 'L'), level))

            // Trailing zero bytes are dropped, so [0x90, 0, 0, 0, 0, 0] appends only ".90", and an
            // all-zero array appends nothing.
            var i = constraintBytes.size
            while (i > 0 && constraintBytes[i - 1] == 0) {
                --i
            }

            for (j in 0 until i) {
                sb.append(String.format(".%02X", constraintBytes[j]))
            }

            return sb.toString()
        }

        @JvmStatic
        inline fun isCaptionEnabled(): Boolean {
            return Prefs.getBoolean("caption", false)
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkArgument(b: Boolean) {
            if (!b) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        inline fun isChangeEnabled(): Boolean {
            return Prefs.getBoolean("change", true)
        }

        // m is converted to text only on failure; a null m gives the message "null".
        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkArgumentWithMessage(b: Boolean, m: Any?) {
            if (!b) {
                throw IllegalArgumentException(m.toString())
            }
        }

        @JvmStatic
        inline fun isDanmuEnabled(): Boolean {
            return Prefs.getBoolean("danmu", false)
        }

        // lenientFormat places a into the format's %s placeholder.
        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkArgumentFormat(b: Boolean, format: String, a: Long) {
            if (!b) {
                throw IllegalArgumentException(Strings.lenientFormat(format, a))
            }
        }

        // Starts from view itself, so a view that is the group counts as inside it. It climbs
        // while parents are Views, and a null view returns false.
        @JvmStatic
        fun isDescendantOf(group: ViewGroup, view: View?): Boolean {
            var v = view
            while (true) {
                if (v == null) return false
                if (v === group) {
                    return true
                }
                val parent = v.parent
                if (parent is View) {
                    v = parent
                } else {
                    return false
                }
            }
        }

        @JvmStatic
        inline fun hasInputType(text: EditText): Boolean {
            // Returns false only for TYPE_NULL; any other class or flag combination counts as
            // having an input type.
            return text.inputType != InputType.TYPE_NULL
        }


        // The key is checked first, and each message shows the other half of the entry.
        @JvmStatic
        inline fun checkEntryNotNull(key: Any?, value: Any?) {
            if (key == null) {
                throw java.lang.NullPointerException("null key in entry: null=$value")
            } else if (value == null) {
                throw java.lang.NullPointerException("null value in entry: $key=null")
            }
        }

        @JvmStatic
        inline fun checkFalse(b: Boolean) {
            if (b) {
                throw ValidationError("Must be false")
            }
        }


        // Zero passes, and the value is returned for chaining.
        @JvmStatic
        fun checkNonNegative(a: String, b: Long): Long {
            if (b < 0L) {
                throw IllegalArgumentException("$a ($b) must be >= 0")
            } else {
                return b
            }
        }

        // NaN fails because every comparison with NaN is false, and both infinities exceed
        // MAX_VALUE.
        @JvmStatic
        inline fun isFiniteDouble(value: Double): Boolean {
            return abs(value) <= Double.MAX_VALUE
        }

        @JvmStatic
        inline fun checkNonNegativeInt(x: Int, errorMessagePrefix: String): Int {
            if (x < 0) {
                throw IllegalArgumentException("$errorMessagePrefix cannot be negative but was: $x")
            }

            return x
        }

        @JvmStatic
        inline fun isFromSource(event: MotionEvent, source: Int): Boolean {
            // Every bit of source must be present in event.source, so a composite source matches
            // only when all its bits are set.
            return (event.source and source) == source
        }

        @JvmStatic
        inline fun requireNonNull(obj: Any?, message: Any?): Any {
            if (obj == null) {
                throw java.lang.NullPointerException(message.toString())
            } else {
                return obj
            }
        }

        @JvmStatic
        fun isPermissionGranted(context: Context, permission: String): Boolean {
            return ContextHelper.checkSelfPermission(context, permission) == PERMISSION_GRANTED
        }

        // Unlike checkElementIndex, size itself is accepted, which makes this a position check.
        // Index 3 with size 3 passes, while 4 fails with "index (4) must not be greater than size
        // (3)".
        @JvmStatic
        inline fun checkIndex(index: Int, size: Int): Int {
            if (index in 0..size) {
                return index
            }
            throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
        }

        @JvmStatic
        inline fun isInvertEnabled(): Boolean {
            return Prefs.getBoolean("invert", false)
        }

        // The length test needs more than START_CODE.size bytes from offset. With data.size 10,
        // offset 6 leaves 4 bytes and returns false, while offset 5 leaves 5 bytes and goes on to
        // compare.
        @JvmStatic
        fun hasStartCode(data: ByteArray, offset: Int): Boolean {
            // Check if there's enough data left for a start code.
            if (data.size - offset <= START_CODE.size) {
                return false
            }
            for (i in START_CODE.indices) {
                if (data[offset + i] != START_CODE[i]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        inline fun checkExactRounding(unnecessary: Boolean) {
            // Throws when the flag is false.
            if (!unnecessary) {
                throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
            }
        }

        @JvmStatic
        inline fun isAbsGreater(a: Float, b: Float): Boolean {
            // Compares magnitudes only; equal magnitudes or any NaN give false.
            return kotlin.math.abs(a) > kotlin.math.abs(b)
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkState(b: Boolean) {
            if (!b) {
                throw IllegalStateException()
            }
        }

        // Throws ValidationError, unlike checkState, which throws IllegalStateException.
        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkTrue(b: Boolean) {
            if (!b) {
                throw ValidationError("Must be true")
            }
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkStateWithMessage(b: Boolean, m: Any?) {
            if (!b) {
                throw IllegalStateException(m.toString())
            }
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun checkTrueWithMessage(b: Boolean, m: String) {
            if (!b) {
                throw ValidationError(m)
            }
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun copyOrNull(data: ByteArray?): ByteArray? {
            // Null passes through; otherwise a new array with the same bytes is returned.
            return data?.copyOf()
        }

        @JvmStatic
        inline fun isTunnelingEnabled(): Boolean {
            return Prefs.getBoolean("exo_tunnel", false)
        }

        // A null a returns false at once, and identical references return true. Otherwise the
        // length difference seeds result by XOR, and every byte pair up to the shorter length is
        // visited without an early exit. The result is zero only when the lengths and all bytes
        // match.
        @JvmStatic
        fun constantTimeEquals(a: ByteArray?, b: ByteArray): Boolean {
           if(a == null){
               return false
           }
            if (a === b) {
                return true
            }
            val minLen = if (a.size < b.size) a.size else b.size
            var result = a.size xor b.size
            for (i in 0 until minLen) {
                result = result or (a[i].toInt() xor b[i].toInt())
            }
            // Bytes of b beyond a's length are still visited, and each adds a nonzero term.
            for (i in minLen until b.size) {
                result = result or (b[i].toInt() xor b[i].toInt().inv())
            }
            return result == 0
        }

        @JvmStatic
        fun createLazy(initializer: Function0<Any?>): LazyValue {
            return  LockedLazy(initializer)
        }
    }


    /**
     * Wraps all given LiveValue sources in one CombinedLiveValue.
     */
    fun combine(vararg liveData: LiveValue): LiveValue {
        return CombinedLiveValue(liveData, 1)
    }

    override fun b() {
    }

    /**
     * Calls onStart at once and keeps no reference, so nothing here delivers later lifecycle calls
     * and removeListener has nothing to undo.
     */
    override fun addListener(listener: LifecycleListener) {
        listener.onStart()
    }

    override fun removeListener(listener: LifecycleListener) {
    }

    /**
     * Returns the incoming insets unchanged and does not use initialPadding.
     */
    override fun onApplyInsets(windowInsetsCompat: InsetsState, initialPadding: PaddingState): InsetsState {
        return windowInsetsCompat
    }

}
