package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Exclusion entity. */
public class YFS_Item_Exclusion extends YFCEntity {
}
