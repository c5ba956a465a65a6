package com.evdelix.utils;

import com.evdelix.union.dl_common.utils.SPUtil;

/** The update module's name for the same preferences that SPUtil keeps. */
public class PreferenceUtil extends SPUtil {
}
