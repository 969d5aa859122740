package com.up366.logic.common.utils.file;

import java.io.File;

public class FilePathRootHelper {

    /**
     * Folder of the similar-question files, ending in a separator.
     */
    public static String getSimilarQueRootDir() {
        return FileHelper.dir(FileHelper.getAppRootPath() + File.separator + "similarque");
    }
}
