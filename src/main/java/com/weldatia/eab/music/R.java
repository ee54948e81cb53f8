package com.weldatia.eab.music;

public final class R { private R() {} }
