/*
 * Declares NotificationUI as an empty class with no members or behavior.
 */
package de.quavotix.cardcontest.util

class NotificationUI {
}
