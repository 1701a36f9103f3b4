package com.talrato.moment.bitblast;

/**
 * The load callback of LoadRequest under the name the profile pages and UserUtils import.
 */
public interface LoadCallback extends LoadRequest.LoadCallback {
}
