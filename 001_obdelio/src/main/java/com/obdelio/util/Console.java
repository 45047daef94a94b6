package com.obdelio.util;

/**
 * Where a command may report what it does. The commands which are handed one
 * here report nothing.
 */
public class Console
{
}
