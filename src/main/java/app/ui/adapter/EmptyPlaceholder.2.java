package app.ui.adapter;

/**
 * Empty type with no members.
 */
class EmptyPlaceholder {}
