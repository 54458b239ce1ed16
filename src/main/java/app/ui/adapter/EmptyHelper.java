package app.ui.adapter;

/**
 * Has no members.
 */
class EmptyHelper {
}
