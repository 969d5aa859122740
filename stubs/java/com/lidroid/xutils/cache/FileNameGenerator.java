// Replacement for the xUtils 2 library, written for this project.
package com.lidroid.xutils.cache;

public interface FileNameGenerator {
    String generate(String key);
}
