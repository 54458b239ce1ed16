/*
 * Empty package-private class with no members or behaviour.
 */
package app.ui.adapter;

class EmptyAdapterStub {
}
