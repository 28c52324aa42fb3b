package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Locale entity. */
public class YFS_Item_Locale extends YFCEntity {
}
