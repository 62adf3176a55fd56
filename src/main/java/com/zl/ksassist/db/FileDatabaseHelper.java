/*
 * Declares the FileDatabaseHelper class, which has no fields or methods.
 */
package com.zl.ksassist.db;

public class FileDatabaseHelper {}
