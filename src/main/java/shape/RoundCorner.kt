/*
 * A corner kind with no state, told apart only by its type.
 */
package shape

import corner.Corner

class RoundCorner : Corner()
