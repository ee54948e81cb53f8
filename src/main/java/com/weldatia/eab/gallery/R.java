package com.weldatia.eab.gallery;

public final class R {
    private R() {
    }
}
