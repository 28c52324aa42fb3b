// Stand-in for the platform's YCMLiterals: the catalog literals interface (no members are used).
package com.pelmevel.shared.ycm;

/** Implemented by catalog classes for the literals they share; the module uses none of its members. */
public interface YCMLiterals {
}
