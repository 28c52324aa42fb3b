package com.pelmevel.ycm.common;

/**
 * Literals shared by the catalog APIs. The module names its codes and attribute names as string
 * literals where it uses them, so this interface holds no members; classes implement it to mark
 * themselves as catalog API classes.
 */
public interface YCMAPILiterals {
}
