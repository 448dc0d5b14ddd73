/*
 * Shows a marathon screen with only a title, through PlainActivity.
 */
package belvarel.vitaly.electrotests.activities

class MarathonActivity : PlainActivity("Марафон")
