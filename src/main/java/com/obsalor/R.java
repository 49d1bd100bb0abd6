package com.obsalor;

public final class R {

    private R() {
    }
}
