package com.dravaren.sparkstore.google.inappreview;

public final class R {
    private R() {}
}
