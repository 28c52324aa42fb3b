package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Activity entity. */
public class YFS_Activity extends YFCEntity {
}
