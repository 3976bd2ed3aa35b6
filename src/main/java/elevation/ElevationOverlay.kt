/*
 * Holds one flag saying whether an elevation overlay is switched on.
 */
package elevation

class ElevationOverlay(@JvmField val enabled: Boolean)
