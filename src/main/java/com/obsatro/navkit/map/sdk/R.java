package com.obsatro.navkit.map.sdk;

public final class R {
}
