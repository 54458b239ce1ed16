/*
 * Declares another empty package-private class, holding no members or behavior.
 */
package com.lanlatro.ufaconnect.views;

class EmptyPlaceholderTwo {
}
