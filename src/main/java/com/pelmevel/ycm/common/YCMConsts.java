package com.pelmevel.ycm.common;

/**
 * Constants of the catalog module. The module writes its constants as literals where it uses them,
 * so this interface holds no members.
 */
public interface YCMConsts {
}
