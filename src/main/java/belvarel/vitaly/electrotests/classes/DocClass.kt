/*
 * A document entry: two names, a link string and its DocEnum kind.
 */
package belvarel.vitaly.electrotests.classes

import belvarel.vitaly.electrotests.enums.DocEnum

class DocClass(val name: String, val smallName: String, val link: String, val type: DocEnum)
