/*
 * A Serializable type with no members, handed to OnProductClickListeners.
 */
package belvarel.vitaly.electrotests.classes

import java.io.Serializable

class ProductClass : Serializable
