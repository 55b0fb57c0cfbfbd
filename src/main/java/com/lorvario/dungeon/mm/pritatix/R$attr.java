/*
 * Declares no constants, so it offers no attribute resource IDs.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$attr {
}
