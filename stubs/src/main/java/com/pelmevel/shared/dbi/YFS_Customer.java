package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Customer entity: the members the module calls. */
public class YFS_Customer extends YFCEntity {
}
