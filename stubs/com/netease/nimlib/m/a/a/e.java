// Stand-in for an IM SDK response handler that g_2 registers.
package com.netease.nimlib.m.a.a;
public class e extends com.netease.nimlib.c.b.a_2 { public e(boolean z) {} }
