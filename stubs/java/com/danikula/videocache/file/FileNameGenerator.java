/*
 * Stand-in for AndroidVideoCache's FileNameGenerator (com.danikula:videocache, which no registry
 * here serves): names the cache file of a URL.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
