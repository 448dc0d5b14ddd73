/*
 * Shows a fixed title and description text through PlainActivity.
 */
package belvarel.vitaly.electrotests.activities

class AboutActivity : PlainActivity("О приложении", "Тесты по электробезопасности, версия 3.1.2")
