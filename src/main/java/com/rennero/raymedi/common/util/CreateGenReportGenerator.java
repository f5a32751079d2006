package com.rennero.raymedi.common.util;

import java.util.HashMap;

/**
 * Keeps which generated report definitions a patch run has already created, so that a
 * definition named by several modules is created once. PatchDB clears it at the start of a
 * run and turns the check off when it patches several tenant databases in one run.
 */
public final class CreateGenReportGenerator {

    private static HashMap duplicateCheckHashMap = new HashMap();
    private static boolean genReportDuplicateChk = true;

    private CreateGenReportGenerator() {
    }

    public static void clearDuplicateCheckHashMap() {
        duplicateCheckHashMap.clear();
    }

    public static void setGenReportDuplicateChk(boolean check) {
        genReportDuplicateChk = check;
    }
}
