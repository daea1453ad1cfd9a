/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.tallevan.core.view;

public abstract class ViewStateBase {
}
