/*
 * Shows a titled screen with no body text, through PlainActivity.
 */
package belvarel.vitaly.electrotests.activities

class ProductActivity : PlainActivity("Наши приложения")
