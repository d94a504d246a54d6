/*
 * Declares a public class with no fields or methods.
 */
package org.welrerio.msp.lcdui;

public class AnnunciatorComponent
{

}
