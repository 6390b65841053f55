// Stand-in for an IM SDK response handler that g_2 registers.
package com.netease.nimlib.c.b.c;
public class f extends com.netease.nimlib.c.b.a_2 {}
