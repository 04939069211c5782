package com.obsatro.navkit.map.signaturestyle;

public final class R {
}
