package com.talrato.moment.bitblast;

/**
 * Wraps a loaded result together with the path it was loaded from and its source.
 *
 * @see LoadRequest
 */
public class LoadResult<T> {

    final T result;
    final ImageLoader.LoadedFrom loadedFrom;
    final String path;

    /**
     * path is the decoded file's path for disk loads and the request path for memory hits.
     */
    LoadResult(String filePath, T resultObject, ImageLoader.LoadedFrom source) {
        path = filePath;
        result = resultObject;
        loadedFrom = source;
    }
    
    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(LoadResult.class)
                .add("path", path)
                .add("from", loadedFrom)
                .add("result", result).toString();
    }
}
