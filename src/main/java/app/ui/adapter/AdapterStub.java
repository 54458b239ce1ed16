/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.ui.adapter;

class AdapterStub {}
