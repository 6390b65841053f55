// Stand-in for the IM SDK's response handler type.
package com.netease.nimlib.c.b;
public class a_2 {}
