/*
 * Package-private single-method interface that combines two ints into one int.
 */
package com.dalbero.library.customviews;

interface TwoArgInterface {
    int operation(int x, int y);
}
