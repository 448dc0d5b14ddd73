/*
 * Passes the fixed string "Билеты" to PlainActivity and adds nothing else.
 */
package belvarel.vitaly.electrotests.activities

class TicketActivity : PlainActivity("Билеты")
