package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_WMS_Item_Attributes entity. */
public class YFS_WMS_Item_Attributes extends YFCEntity {
}
