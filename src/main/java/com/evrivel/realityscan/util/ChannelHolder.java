package com.evrivel.realityscan.util;

/**
 * Each holder builds its own channel and flow; instances never share them.
 */
public final class ChannelHolder {

    public final af.j_2 channel = af.k_2.a(100);

    public final af.d_2 flow = af.e_2.a();
}
