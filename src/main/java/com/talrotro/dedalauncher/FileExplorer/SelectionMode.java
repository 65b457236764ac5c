/*
 * Holds two distinct int constants, 0 and 1, naming create and open selection modes.
 */
package com.talrotro.dedalauncher.FileExplorer;

public class SelectionMode {

    public static final int MODE_CREATE = 0;
    public static final int MODE_OPEN = 1;

}
