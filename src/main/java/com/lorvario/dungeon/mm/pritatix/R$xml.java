/*
 * Holds one XML resource ID, 2130968576 = 0x7F040000, entry 0 of type 0x04.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$xml {

    public static final int lt_network_security_config = 2130968576;
}
