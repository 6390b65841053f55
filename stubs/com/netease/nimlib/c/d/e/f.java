// Stand-in for an IM SDK response class that g_2 registers a handler for.
package com.netease.nimlib.c.d.e;
public class f {}
