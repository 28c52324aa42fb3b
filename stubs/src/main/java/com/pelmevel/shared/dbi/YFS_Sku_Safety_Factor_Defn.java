package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Sku_Safety_Factor_Defn entity. */
public class YFS_Sku_Safety_Factor_Defn extends YFCEntity {
}
