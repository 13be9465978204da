/*
 * Declares an empty package-private class whose only member is a constructor that does nothing.
 */
package com.eg.app.charts;

class NavigatorPanel$1 {
    NavigatorPanel$1() {
    }
}
