package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Inventory_Item entity. */
public class YFS_Inventory_Item extends YFCEntity {
}
