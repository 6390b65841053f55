// Stand-in for an IM SDK response handler that g_2 registers.
package com.netease.nimlib.m.a.a;
public class d extends com.netease.nimlib.c.b.a_2 { public d(boolean z) {} }
