package com.lorvario.dungeon.mm.pritatix;

public final class R {
}
