/*
 * Empty abstract class with no members, declared in the util package.
 */
package com.example.hmo.bns.util;

public abstract class AbstractUtilMarker {
}
