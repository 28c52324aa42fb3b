package com.pelmevel.ycm.common;

/**
 * Error codes of the catalog module. The module raises its errors with the codes written as
 * literals (YCM0002, YCM0033 …), so this interface holds no members.
 */
public interface YCMErrors {
}
