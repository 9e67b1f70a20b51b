/*
 * Declares an empty public class with no fields or methods.
 */
package com.beldetec.resources.icons;

public class IconResources {
}
