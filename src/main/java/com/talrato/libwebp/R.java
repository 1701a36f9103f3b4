package com.talrato.libwebp;

public final class R {
    private R() {}
}
