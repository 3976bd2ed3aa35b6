// Stand-in for the native player's media source: keeps what the player would open, and plays nothing.
package tv.danmaku.ijk.media.player

import android.net.Uri
import source.SourceFactory

class MediaSource(@JvmField val factory: SourceFactory, @JvmField val uri: Uri)
