package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Language_Description entity. */
public class YFS_Language_Description extends YFCEntity {
}
