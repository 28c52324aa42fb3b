package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Hazmat_Compliance entity. */
public class YFS_Hazmat_Compliance extends YFCEntity {
}
