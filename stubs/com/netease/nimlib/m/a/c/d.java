// Stand-in for an IM SDK response class that g_2 registers a handler for.
package com.netease.nimlib.m.a.c;
public class d {}
