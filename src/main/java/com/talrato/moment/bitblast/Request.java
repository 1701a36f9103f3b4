package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/** The image request parameters. */
public class Request {

    /** url to fetch image. */
    public String uri;
    /** file path to fetch image. */
    public String path;
    
    int placeholderRes;
    Drawable placeholderDrawable;
    boolean hasPlaceholder;
    
    int errorRes;
    Drawable errorDrawable;
    
    /** determine if use MemoryCache for this request or not. */
    boolean skipMemoryCache;
    
    Rect resize;

    /**
     * Mutable, because RequestBuilder.addTransformation appends to it. Transformations run in the
     * order they were added.
     */
    List<com.google.common.base.Function<Bitmap, Bitmap>> transformations = com.google.common.collect.Lists.newArrayList();
    String pool;
    /**
     * Set only by attachView. Null for requests delivered to an ImageTarget.
     */
    ViewTag viewTag;
    
    boolean fadeIn;
    /** Scales the image to fill its view, cropping what is outside. */
    boolean centerCrop;
    /** A target gets the Bitmap itself; when false, a BitmapDrawable of it. */
    boolean asBitmap = true;
    /** Loaded in place of uri when uri fails. */
    String fallbackUri;
    // I/O policy
    boolean expiryCheck; // force update if file exists
    /**
     * Only takes effect together with expiryCheck. RequestBuilder.expiryCheck sets both.
     */
    boolean expiryCheckOnce;
    
    Request() {
    }

    Request attachView(View view) {
        viewTag = new ViewTag(view);
        // The view points back to this request. Deliveries compare by identity, so a newer request
        // on the same view wins.
        ViewTag.setTag(view, this);
        return this;
    }
    
    View getView() {
        return (viewTag != null) ? viewTag.getView() : null;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            // Requests are also equal when both uri and path match. Either uri or path may be
            // null.
            if ((o instanceof Request) && (com.google.common.base.Objects.equal(uri, ((Request) o).uri) && com.google.common.base.Objects.equal(path, ((Request) o).path))) return true;
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(Request.class)
                .add("remote_uri", uri)
                .add("local_path", path)
                .add("pool", pool)
                .add("skip_memory_cache", skipMemoryCache)
                .add("expiry_check", expiryCheck)
                .add("expiry_check_once", expiryCheckOnce)
                .add("resize", resize)
                .toString();
    }
}
