/*
 * Declares an empty class with no fields or methods.
 */
package org.welrerio.msp.lwc;

public class AnnunciatorComponent {
}
