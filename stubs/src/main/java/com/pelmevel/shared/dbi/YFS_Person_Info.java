package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Person_Info entity: the members the module calls. */
public class YFS_Person_Info extends YFCEntity {
}
