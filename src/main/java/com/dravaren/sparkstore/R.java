package com.dravaren.sparkstore;

public final class R {
    private R() {}
}
