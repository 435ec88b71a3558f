package com.cyvitix.mini;

public final class R {
}
